/*
 * Fetches whatever IdentifyQueryDeprecatedApi returns from the addiction service host, sending
 * only the shared headers and no request body. start is the single entry point: it builds the call
 * and runs it through RequestParams.executeWithRetry, whose callback maps the outcome onto the
 * completer. A success status completes with a JsonStringInfo wrapping the response's data string,
 * and other outcomes fail with 10014, 10013 or 10012 depending on where the request stopped.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.IdentifyQueryDeprecatedApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.TaskStartInfo;

/**
 * 查询用户身份证
 */
@Deprecated
public class FetchIdCardInfo extends SdkInitDependentTask<TaskStartInfo, JsonStringInfo> {
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final TaskStartInfo startInfo, final TaskCompleter callback) {
        // The headers are read from HeaderManager at the moment start runs.
        Call<ApiResult> call = ApiHostManager.addictionService()
                .create(IdentifyQueryDeprecatedApi.class)
                .request(HeaderManager.getInstance().getHeadersMap());
        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                // A fixed 5000 is returned whatever the attempt number.
                return 5000;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        if (callback != null) {
                            // Only the body's data field is passed on, wrapped in JsonStringInfo
                            // without being parsed here.
                            callback.complete(new JsonStringInfo(response.body().getData()));
                        }
                    } else {
                        if (callback != null) {
                            // 10014 carries the server's own status code and message as the domain
                            // code and message, so callers can tell a server rejection from a
                            // transport error.
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setClientMessage("fetchIdCardInfoNetworkError")
                                    .setDomainCode(response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus().getMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            callback.fail(error);
                        }
                    }
                } else {
                    if (callback != null) {
                        // 10013 covers unsuccessful HTTP responses: response.error() is attached,
                        // and the body text, or an empty string when there is no body, becomes the
                        // domain message.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setClientMessage("fetchIdCardInfoNetworkError")
                                .setException(response.error())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build();
                        callback.fail(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    // 10012 covers failures reported through onFailure, with the throwable kept as
                    // the exception.
                    BranelinSDKError error = BranelinSDKError.newBuilder(10012)
                            .setClientMessage("fetchIdCardInfoNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build();
                    callback.fail(error);
                }
            }
        }, 1);
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
