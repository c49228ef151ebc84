/*
 * Registers a device with the push server through the PassThroughApi endpoint. register builds a
 * JSON body of platform and regId, sends it with the shared headers on a fresh client, and leaves
 * retrying to RetryExecutor. RegisterListener and its tasks later deliver either the server's
 * deviceId or a 1001 error to the RegisterCallback on the main thread.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.api.ServerConfig;
import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.api2.PassThroughApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {

    /**
     * pn goes in as platform and openDeviceId as regId. A JSONException is only printed, and the
     * body is then sent without the failing field and any field after it.
     */
    private String buildRegisterBody(String pn, String openDeviceId) {
        JSONObject body = new JSONObject();
        try {
            body.put("platform", pn);
            body.put("regId", openDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public void register(String pn, String openDeviceId, RegisterCallback callback) {
        HttpCall<ServerResponse> call = ServerConfig.createClient()
                .create(PassThroughApi.class)
                .passThrough(CommonHeaders.getInstance().getHeaders(), buildRegisterBody(pn, openDeviceId));
        RegisterListener registerListener = new RegisterListener(this, callback);
        RetryExecutor.getInstance().execute(call, registerListener, 2);

    }

    public interface RegisterCallback {
        void onSuccess(String deviceId);

        void onFail(JodoPushError jodoPushError);
    }

}
