/*
 * Wraps a billing response code and its message, so callers can test success (true only when the
 * code equals the Play Billing OK response) and log both fields in one string.
 */
package com.branelin.sdk.purchase.google;

import com.android.billingclient.api.BillingClient;

public class BillResult {
    int code;
    String message;

    public BillResult(int c, String m) {
        code = c;
        message = m;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    public boolean isSuccess() {
        return (BillingClient.BillingResponseCode.OK == code);
    }

    @Override
    public String toString() {
        return "BillResult Code: " + getCode() + " BillResultMsg: " + getMessage();
    }
}
