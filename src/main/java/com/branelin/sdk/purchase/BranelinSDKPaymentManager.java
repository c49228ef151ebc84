package com.branelin.sdk.purchase;

import android.content.Context;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;

import java.util.List;

/**
 * Public entry to payments. Each member hands on to SDKPurchaseDelegate, which holds the logic.
 * The engines pass null as the characterID or itemIDs argument, so these members are not
 * overloaded.
 */
public class BranelinSDKPaymentManager {

    private static BranelinSDKPaymentManager instance;

    private BranelinSDKPaymentManager() {
    }

    public static synchronized BranelinSDKPaymentManager getInstance() {
        if (instance == null) {
            instance = new BranelinSDKPaymentManager();
        }
        return instance;
    }

    /**
     * Only the first call takes effect; its context must be the game's Activity.
     */
    public void SDKPaymentInit(Context context) {
        SDKPurchaseDelegate.getInstance().init(context);
    }

    public void startPayment(BranelinSDKPaymentInfo paymentInfo, BranelinSDKPaymentCallback callback) {
        SDKPurchaseDelegate.getInstance().startPayment(paymentInfo, callback);
    }

    public void fetchPaymentItemDetails(String[] itemIDs, BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback) {
        SDKPurchaseDelegate.getInstance().fetchPaymentItemDetails(itemIDs, callback);
    }

    public void fetchUnconsumedPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        SDKPurchaseDelegate.getInstance().getUnconsumedItems(characterID, callback);
    }

    public void fetchAllPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback) {
        SDKPurchaseDelegate.getInstance().fetchPurchasedItems(characterID, callback);
    }

    public void fetchAllPurchasedSubscriptionItems(String characterID, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback) {
        SDKPurchaseDelegate.getInstance().fetchSubscriptionItems(characterID, callback);
    }

    public void consumePurchase(String sdkOrderID) {
        SDKPurchaseDelegate.getInstance().consumePurchasedItem(sdkOrderID);
    }

    public void restoreSubscription(RestoreSubscriptionListener listener) {
        SDKPurchaseDelegate.getInstance().restoreSubscriptions(listener);
    }

    public void setUnconsumedItemUpdatedListener(String characterID, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        SDKPurchaseDelegate.getInstance().setUnconsumedItemUpdatedListener(characterID, listener);
    }

    public void setSubscriptionItemUpdatedListener(String characterID, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        SDKPurchaseDelegate.getInstance().setSubscriptionItemUpdatedListener(characterID, listener);
    }

    /**
     * After a logout: polling stops and waits for the next login.
     */
    public void waitToRecycle() {
        SDKPurchaseDelegate.getInstance().resumeOnLogin();
    }

}
