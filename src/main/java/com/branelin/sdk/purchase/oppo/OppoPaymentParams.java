package com.branelin.sdk.purchase.oppo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Payment params for OPPO: also the callback url that OPPO notifies when the order is paid.
 */
public class OppoPaymentParams extends BranelinSDKPaymentParams {
    private String callbackUrl;

    public OppoPaymentParams(JSONObject json) {
        super(json);
        callbackUrl = json.optString("callback_url");
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Override
    public String toString() {
        return "OppoPaymentParams{paymentId=" + getPaymentId() + ", callbackUrl=" + callbackUrl + "}";
    }
}
