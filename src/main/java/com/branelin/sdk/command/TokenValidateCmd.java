/*
 * Extends SdkInitDependentTask2 and does its work in start. start makes one call through
 * RequestParams.executeWithRetry to the account service, using the shared headers from
 * HeaderManager. The anonymous callback captures the completer and ends the task through it. The
 * outcomes are: the data string on a success status, 10014 with the server's code and message on
 * any other status, 10013 for an unsuccessful HTTP response, and 10012 for a failed request.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.TitleInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.TokenVerifyApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;

/**
 * Sends the title from TitleInfo to the token verify API and, on success, delivers the response's
 * data.
 */
public class TokenValidateCmd extends SdkInitDependentTask2<TitleInfo, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean checkError(TitleInfo info, final BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(TitleInfo titleInfo, final BaseTask<TitleInfo, String>.TaskCompleter completer) {

        // The title is sent unchanged as the request argument. The limit argument is 1 and
        // nextDelay is a fixed 5000 ms, the same settings as the heartbeat call in OnlineTimeCmd.
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.accountService()
                        .create(TokenVerifyApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), titleInfo.getTitle()),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public long nextDelay(int i) {
                        return 5000L; // 5 秒
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (completer != null) {
                                    // The data string is passed to complete as it is, with no
                                    // parsing.
                                    completer.complete(response.body().getData());
                                }
                            } else {
                                if (completer != null) {
                                    completer.fail(
                                            BranelinSDKError.newBuilder(10014)
                                                    .message("validateTokenNetworkError")
                                                    .serverCode(response.body().getStatus().getCode())
                                                    .serverMessage(response.body().getStatus().getMessage())
                                                    .domain("SDKErrorDomainSDKServer")
                                                    .build());
                                }
                            }
                        } else {
                            if (completer != null) {
                                // serverMessage falls back to an empty string when the body is
                                // null, so the error is still built.
                                completer.fail(
                                        BranelinSDKError.newBuilder(10013)
                                                .message("validateTokenNetworkError")
                                                .cause(response.error())
                                                .serverMessage(response.body() == null ? "" : response.body().toString())
                                                .domain("SDKErrorDomainSDKServer")
                                                .build());
                            }
                        }
                    }
                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, final Throwable t, int retryCount) {
                    }
                    @Override
                    public void onFailure(Call<ApiResult> call, final Throwable t) {
                        // The stack trace is printed first, then the task fails with 10012 and the
                        // throwable as its cause.
                        t.printStackTrace();
                        if (completer != null) {
                            completer.fail(
                                    BranelinSDKError.newBuilder(10012)
                                            .message("validateTokenNetworkError")
                                            .cause(t)
                                            .domain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                    }

                }, 1);
    }
}
