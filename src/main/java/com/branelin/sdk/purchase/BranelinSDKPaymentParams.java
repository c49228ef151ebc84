package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * The server's parameters for paying one order: its payment id; for Google Play, the payload set
 * as the purchase's obfuscated account id; for Alipay, the signed order info.
 */
public class BranelinSDKPaymentParams {
    private String paymentId;
    private String developerPayload;
    private String orderInfo;

    public BranelinSDKPaymentParams(JSONObject json) {
        paymentId = json.optString("payment_id");
        developerPayload = json.optString("developer_payload");
        orderInfo = json.optString("order_info");
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
