/*
 * Sends a set-tag request. setTag wraps a single tag in a JSON body, sends it through SetTagsApi
 * with the shared headers on a fresh client, and hands the call to RetryExecutor with a
 * TagListener that reports on the main thread.
 */
package com.ralradex.push.core.api.operation;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.api.CommonHeaders;
import com.ralradex.push.core.api.ServerConfig;
import com.ralradex.push.core.api.net.HttpCall;
import com.ralradex.push.core.net.response.RetryExecutor;
import com.ralradex.push.core.net.response.ServerResponse;
import com.ralradex.push.core.api2.SetTagsApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TagRegistrar {

    /**
     * Produces a body with one tagName field. A JSONException is only printed, which leaves the
     * body without the field.
     */
    private String buildTagBody(String tag) {
        JSONObject body = new JSONObject();
        try {
            body.put("tagName", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public interface TagCallback {
        void onSuccess();

        void onFail(JodoPushError jodoPushError);
    }

    public void setTag(String tag, TagCallback callback) {
        HttpCall<ServerResponse> call = ServerConfig.createClient()
                .create(SetTagsApi.class)
                .setTags(CommonHeaders.getInstance().getHeaders(), buildTagBody(tag));
        TagListener tagListener = new TagListener(this, callback);
        RetryExecutor.getInstance().execute(call, tagListener, 2);
    }
}
