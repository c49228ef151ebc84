/*
 * Fetches serve-state data by posting a body with a Unix-seconds timestamp, passed through
 * WebUtil.encryptSHA256, to the addiction service with HeaderManager's headers. Any successful
 * HTTP response completes with the body's toString in JsonDataInfo, whatever the ApiResult status.
 * Non-successful responses fail with 10013 and the HTTP code; request failures fail with 10012 and
 * the cause.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ServeStateApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ServeStateCommand extends SdkInitDependentTask<TaskStartInfo, JsonDataInfo> {
    @Override
    protected void start(TaskStartInfo startInfo, BaseTask<TaskStartInfo, JsonDataInfo>.TaskCompleter callback) {

        JSONObject object = new JSONObject();
        // A JSONException on put is only printed, and an empty object goes on to be sent.
        try {
            object.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called before toString, so the serialized body is the object as it stands after this
        // call; the return value is not used.
        WebUtil.encryptSHA256(object);
        String json = object.toString();

        // Passed with a retry count of 1, and nextDelay returns a fixed 5000 ms for any attempt.
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.addictionService()
                        .create(ServeStateApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), json),
                new RequestParams.RetryCallback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (response.isSuccessful()) {
                            if (callback != null) {
                                // The task result is the whole ApiResult's toString, not only its
                                // data field.
                                callback.complete(new JsonDataInfo(response.body().toString()));
                            }

                        } else {
                            if (callback != null) {
                                // The server message is the body's text when a body exists,
                                // otherwise an empty string.
                                callback.fail(BranelinSDKError.newBuilder(10013)
                                        .reason("serveStateInfoNetworkError")
                                        .serverCode(response.code())
                                        .serverMessage(response.body() == null ? "" : response.body().toString())
                                        .domain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        if (callback != null) {
                            // The throwable is attached as the cause, so the caller can tell a
                            // request failure (10012) from a bad HTTP status (10013).
                            callback.fail(BranelinSDKError.newBuilder(10012)
                                    .reason("serveStateInfoNetworkError")
                                    .cause(t)
                                    .domain("SDKErrorDomainSDKServer")
                                    .build());
                        }

                    }

                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {

                    }

                    @Override
                    public long nextDelay(int attempt) {
                        // 错误了 重试5秒
                        return 5 * 1000;
                    }
                },
                1);
    }


    /**
     * Returns false for every error; this command handles none itself.
     */
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdServeState";
    }
}
