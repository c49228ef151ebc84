package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Payment params for the VIVO distributor: also the vivo app id and the server's vivo signature of
 * the order.
 */
public class VivoPaymentParams extends BranelinSDKPaymentParams {
    private String appId;
    private String vivoSignature;

    public VivoPaymentParams(JSONObject json) {
        super(json);
        appId = json.optString("app_id");
        vivoSignature = json.optString("vivo_signature");
    }

    public String getAppId() {
        return appId;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }
}
