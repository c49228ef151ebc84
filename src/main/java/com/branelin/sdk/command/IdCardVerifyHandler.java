/*
 * Sends a real-name identity check to the addiction service and turns the reply into a task
 * result. start builds a signed JSON body from the KeyValueInfo key (the ID card number) and value
 * (the real name). It posts the body through RequestParams.executeWithRetry and maps the response
 * to a completed message or to an error code. If the body cannot be built, buildRequestBody has
 * already failed the completer, so start just returns.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.IdCardIdentifyDeprecatedApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

@Deprecated
/**
 * 实名制验证，该接口已经废弃
 */
public class IdCardVerifyHandler extends SdkInitDependentTask<KeyValueInfo, String> {
    @Override
    protected void start(KeyValueInfo paramsInfo, BaseTask<KeyValueInfo, String>.TaskCompleter completer) {
        // Argument order matters here: the key becomes id_card_num and the value becomes
        // real_name.
        final String requestBody = buildRequestBody(paramsInfo.getKey(), paramsInfo.getValue(), completer);
        // A blank body means building threw and the completer was already failed, or the completer
        // was null. In either case no request is sent.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        IdCardIdentifyDeprecatedApi identifyApi = ApiHostManager.addictionService().create(
                IdCardIdentifyDeprecatedApi.class);

        // The last argument, 1, is the retry count passed to executeWithRetry. It works with the
        // fixed 5-second delay below.
        RequestParams.getInstance().executeWithRetry(
                identifyApi.request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        // Each error path uses its own code, all with reason
                        // verifyIdCardNetworkError: 10014 for a non-success server status, 10013
                        // for an unsuccessful HTTP response, and 10012 when the call fails
                        // outright.
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (completer != null) {
                                    // On success, the task result is the server status message,
                                    // not a data field of the body.
                                    completer.complete(response.body().getStatus().getMessage());
                                }
                            } else {
                                if (completer != null) {
                                    completer.fail(BranelinSDKError.newBuilder(10014)
                                            .reason("verifyIdCardNetworkError")
                                            .errorCode(response.body().getStatus().getCode())
                                            .errorMessage(response.body().getStatus().getMessage())
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            if (completer != null) {
                                completer.fail(BranelinSDKError.newBuilder(10013).reason("verifyIdCardNetworkError")
                                        .errorCode(response.code()).errorMessage(response.body() == null ? "" : response.body().toString())
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        if (completer != null) {
                            completer.fail(BranelinSDKError.newBuilder(10012).reason("verifyIdCardNetworkError")
                                    .cause(t).domain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long nextDelay(int attemptIndex) {
                        // Waits a fixed 5000 ms before each retry, whatever the attempt index.
                        return 5 * 1000;
                    }

                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attemptIndex) {

                    }
                }, 1);
    }

    private String buildRequestBody(String idCardNum, String realName, BaseTask<KeyValueInfo, String>.TaskCompleter completer) {
        String requestBody = null;

        if (completer != null) {
            try {
                JSONObject builder = new JSONObject();
                builder.put("id_card_num", idCardNum);
                builder.put("real_name", realName);
                // The timestamp is in whole seconds; for example, 1234567 ms becomes 1234.
                builder.put("timestamp", System.currentTimeMillis() / 1000L);
                // encryptSHA256 runs after all three fields are set and before toString, so the
                // serialized body includes whatever it changes in the builder.
                WebUtil.encryptSHA256(builder);

                requestBody = builder.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    completer.fail(BranelinSDKError.newBuilder(10062).reason("verifyIdCardNetworkError")
                            .cause(new Exception("requestBody is null")).domain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // Any JSON or signing exception fails the task with client-side code 10062. It
                // also leaves requestBody null, which stops start from sending.
                completer.fail(BranelinSDKError.newBuilder(10062).reason("verifyIdCardNetworkError")
                        .cause(e).domain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean checkError(KeyValueInfo paramsInfo, BranelinSDKError error) {
        return false;
    }
}
