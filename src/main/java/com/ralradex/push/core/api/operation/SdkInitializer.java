/*
 * Starts SDK initialisation against the push server. initialize logs the current cgi and builds a
 * JSON body from the app's package name, the device and token values, and local capabilities. It
 * sends that body through InitApi with the shared headers on a fresh client and lets RetryExecutor
 * retry with 3-second gaps. The outcome arrives on the main thread through InitListener as an
 * InitResult or a JodoPushError.
 */
package com.ralradex.push.core.api.operation;

import android.content.Context;
import android.os.Build;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.api.ServerConfig;
import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.api.operation.model.InitResult;
import com.ralradex.push.core.api2.InitApi;
import com.ralradex.push.core.dispatch.ProviderRegistry;
import com.ralradex.push.core.dispatch.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitializer {

    // Helper method to build JSON body
    private String buildInitBody(String packageName, String openDeviceId, String cgi, String platform, String regId) {
        JSONObject body = new JSONObject();
        try {
            body.put("openDeviceId", openDeviceId);
            body.put("pn", packageName);
            body.put("cgi", cgi);
            body.put("platform", platform);
            body.put("regId", regId);
            body.put("sdkVersion", "1.1.0");
            //是否支持透传
            body.put("enablePassThrough", ProviderRegistry.getInstance().getProvider("self") != null ? "Y" : "N");
            // A JSONException from any put is only printed, and the fields after the failing one
            // are then missing from the body.
            body.put("brand", Build.BRAND);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    // Reusable callback interface
    public interface InitCallback {
        void onSuccess(InitResult result);

        void onFail(JodoPushError error);
    }

    /**
     * pushType goes into the body as platform and token as regId. context is used only for its
     * package name.
     */
    public void initialize(Context context, String deviceId, String cgi, String pushType, String token, InitCallback callback) {
        // The logged value comes from PushManager, not from the cgi parameter that goes into the
        // body.
        JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG, "==cgi=5==" + PushManager.getInstance().getCgi());
        HttpCall<ServerResponse> call = ServerConfig.createClient()
                .create(InitApi.class)
                .init(CommonHeaders.getInstance().getHeaders(), buildInitBody(context.getPackageName(), deviceId, cgi, pushType, token));
        InitListener initListener = new InitListener(this, callback);
        RetryExecutor.getInstance().execute(call, initListener, 2);
    }
}
