// Stand-in for Google Play Billing (com.android.billingclient.api, v4 API): only the members this SDK calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
