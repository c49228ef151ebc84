package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * The server's parameters for paying one order: its payment id; for Google Play, the payload set
 * as the purchase's obfuscated account id; for Alipay, the signed order info; for H5 pay, the page
 * (mweb_url, or a form to show) and the Referer it is loaded with.
 */
public class BranelinSDKPaymentParams {
    private String paymentId;
    private String developerPayload;
    private String orderInfo;
    private String mweb_url;
    private String form;
    private String referer_domain;

    public BranelinSDKPaymentParams(JSONObject json) {
        paymentId = json.optString("payment_id");
        developerPayload = json.optString("developer_payload");
        orderInfo = json.optString("order_info");
        mweb_url = json.optString("mweb_url", null);
        form = json.optString("form", null);
        referer_domain = json.optString("referer_domain", null);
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

    public String getMweb_url() {
        return mweb_url;
    }

    public String getForm() {
        return form;
    }

    public String getReferer_domain() {
        return referer_domain;
    }
}
