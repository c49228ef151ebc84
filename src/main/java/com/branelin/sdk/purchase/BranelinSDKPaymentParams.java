package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * The server's parameters for paying one order: its payment id and, for Google Play, the payload
 * set as the purchase's obfuscated account id.
 */
public class BranelinSDKPaymentParams {
    private String paymentId;
    private String developerPayload;

    public BranelinSDKPaymentParams(JSONObject json) {
        paymentId = json.optString("payment_id");
        developerPayload = json.optString("developer_payload");
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
