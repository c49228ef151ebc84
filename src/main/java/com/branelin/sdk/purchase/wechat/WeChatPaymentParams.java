/*
 * Reads the prepaid order's fields from the server's JSON under WeChat's own key names and exposes
 * them one by one, for WeChatPaymentHandler to copy into a PayReq.
 */
package com.branelin.sdk.purchase.wechat;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Payment params for WeChat Pay: the prepaid order the server placed with WeChat, in the fields of
 * WeChat's pay request.
 */
public class WeChatPaymentParams extends BranelinSDKPaymentParams {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public WeChatPaymentParams(JSONObject json) {
        super(json);
        // optString returns its default for an absent key, so every field here is a non-null
        // string.
        appId = json.optString("appid");
        partnerId = json.optString("partnerid");
        prepayId = json.optString("prepayid");
        // The JSON key "package" is kept as packageValue, the name PayReq uses, since package is a
        // Java keyword.
        packageValue = json.optString("package");
        nonceStr = json.optString("noncestr");
        timeStamp = json.optString("timestamp");
        sign = json.optString("sign");
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
