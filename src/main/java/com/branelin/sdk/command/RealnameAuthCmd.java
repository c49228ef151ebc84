/*
 * Submits an ID card number and real name to the addiction-prevention service and completes the
 * task with the raw reply. start builds a signed JSON body with buildRealnameBody, which fails the
 * completer itself on error, and stops if the body is blank. The body is then posted through
 * RequestParams.executeWithRetry. Any HTTP-successful reply completes with the ApiResult text,
 * while HTTP and transport failures end with 10013 and 10012.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.IdCardIdentifyApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * 实名认证提交
 */

public class RealnameAuthCmd extends SdkInitDependentTask<KeyValueInfo,JsonObjectInfo> {
    @Override
    protected void start(KeyValueInfo taskStartInfo, final BaseTask<KeyValueInfo, JsonObjectInfo>.TaskCompleter completer) {
        //构建json参数
        String requestBody = null;
        // The KeyValueInfo key is sent as the ID card number and its value as the real name, so
        // callers must fill them in that order.
        requestBody = buildRealnameBody(taskStartInfo.getKey(), taskStartInfo.getValue(), completer);
        // A blank body means the completer was null or buildRealnameBody already reported 10065.
        // Returning here sends nothing and avoids a second report.
        if(StringUtil.isBlank(requestBody)) return;

        // Headers come from HeaderManager at call time; the body string is the only task-specific
        // input.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.addictionPreventService().create(IdCardIdentifyApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public long nextDelay(int httpStatusCode) {
                        //5秒
                        return 5 * 1000;
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        // As in QueryRealnameInfoCmd, only the HTTP result is checked: a rejection
                        // carried in the ApiResult status still completes the task.
                        if (response.isSuccessful()) {
                            if (completer != null) {
                                completer.complete(new JsonObjectInfo(response.body().toString()));
                            }

                        } else {
                            if (completer != null) {
                                // Carries the HTTP code as extra code, with the body text or an
                                // empty string as domain message.
                                completer.fail(BranelinSDKError.newBuilder(10013)
                                        .setClientMessage("realnameAuthenticationNetworkError").setExtraCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        if (completer != null) {
                            // A failure without a response keeps the throwable as the cause.
                            completer.fail(BranelinSDKError.newBuilder(10012)
                                    .setClientMessage("realnameAuthenticationNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attemptIndex) {

                    }
                }, 1);
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean checkError(KeyValueInfo parameter, BranelinSDKError error) {
        return false;
    }

    /**
     * Returns the signed, serialized body, or null when the completer is null or an exception hits
     * before requestBody is assigned. Failures are reported through the completer here, so start
     * only needs to test the result for blankness.
     */
    private String buildRealnameBody(String idCardNum, String realName,
                                     BaseTask<KeyValueInfo, JsonObjectInfo>.TaskCompleter completer) {
        String requestBody = null;
        // With no completer there is nowhere to report a failure, so nothing is built and null is
        // returned.
        if (completer != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id_card_num", idCardNum);
                jsonObject.put("real_name", realName);
                // version is fixed at 1 for every submission.
                jsonObject.put("version", 1);
                // Seconds by integer division: 12,345 ms becomes 12.
                jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
                // Signing runs after all four fields are set, so a field added later would be put
                // after encryptSHA256 has seen the object.
                WebUtil.encryptSHA256(jsonObject);
                requestBody = jsonObject.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(BranelinSDKError.newBuilder(10065)
                            .setClientMessage("realnameAuthenticationNetworkError").setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any exception from the JSON or signing step ends as a client-domain 10065 with
                // the exception as cause, leaving requestBody null.
                completer.fail(BranelinSDKError.newBuilder(10065)
                        .setClientMessage("realnameAuthenticationNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }
}
