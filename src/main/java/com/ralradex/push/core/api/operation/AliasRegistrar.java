/*
 * Sends a set-alias request. setAlias builds a JSON body, creates the SetAliasApi call on a fresh
 * client with the shared headers, and hands it to RetryExecutor with an AliasListener that reports
 * back on the main thread.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.api.ServerConfig;
import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.api2.SetAliasApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasRegistrar {

    /**
     * Produces a body with a single aliasName field. If put throws, the exception is only printed
     * and the body is sent without the field.
     */
    private String buildAliasBody(String alias) {
        JSONObject body = new JSONObject();
        try {
            body.put("aliasName", alias);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public interface AliasCallback {
        void onSuccess();

        void onFail(JodoPushError jodoPushError);
    }

    public void setAlias(String alias, AliasCallback callback) {
        HttpCall<ServerResponse> call = ServerConfig.createClient()
                .create(SetAliasApi.class)
                .setAlias(CommonHeaders.getInstance().getHeaders(), buildAliasBody(alias));

        AliasListener aliasListener = new AliasListener(this, callback);
        // The 2 goes to RetryExecutor, and the listener's getRetryDelay supplies the 3-second wait
        // between attempts.
        RetryExecutor.getInstance().execute(call, aliasListener, 2);

    }
}
