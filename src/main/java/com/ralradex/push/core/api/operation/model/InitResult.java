/*
 * Parses the data text of an init reply into three fields at construction, so a bad or incomplete
 * reply fails with JSONException before any getter runs.
 */
package com.ralradex.push.core.api.operation.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a /v1/init reply: {"token":..,"deviceId":..,"keepAliveUrl":..}. token and deviceId
 * are required; keepAliveUrl may be left out.
 */
public class InitResult {

    private final String token;
    private final String deviceId;
    private final String keepAliveUrl;

    public InitResult(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        token = object.getString("token");
        deviceId = object.getString("deviceId");
        // A missing keepAliveUrl becomes the empty string rather than null, so callers test for
        // emptiness.
        keepAliveUrl = object.optString("keepAliveUrl", "");
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeepAliveUrl() {
        return keepAliveUrl;
    }

    @Override
    public String toString() {
        // The token is left out, so logging an InitResult does not print it.
        return "InitResult{" +
                "deviceId='" + deviceId + '\'' +
                ", keepAliveUrl='" + keepAliveUrl + '\'' +
                '}';
    }
}
