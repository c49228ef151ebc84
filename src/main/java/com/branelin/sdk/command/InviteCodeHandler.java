/*
 * Asks the account service for a new invite code and completes the task with it. start sends a
 * request that carries only the shared headers through RequestParams.executeWithRetry. On a
 * successful reply the callback reads the code field from the reply's JSON data. Every other
 * outcome becomes an error with domain SDKErrorDomainSDKServer.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.InviteCodeCreateApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

import org.json.JSONObject;

/**
 * Requests a new invite code from the server.
 */
public class InviteCodeHandler extends SdkInitDependentTask<TaskStartInfo, String> {
    @Override
    protected void start(final TaskStartInfo startInfo, final BaseTask<TaskStartInfo, String>.TaskCompleter completer) {
        // No request body is built, so unlike the signed-body handlers, nothing can fail before
        // the call is made.
        InviteCodeCreateApi createApi = ApiHostManager.accountService().create(InviteCodeCreateApi.class);

        RequestParams.getInstance().executeWithRetry(createApi.request(HeaderManager.getInstance().getHeadersMap()),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (response.isSuccessful()) {
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                try {
                                    // getData is parsed as a JSON object string; for example,
                                    // {"code":"AB12"} yields AB12. A missing code key or non-JSON
                                    // data throws into the catch below.
                                    JSONObject jData = new JSONObject(response.body().getData());
                                    final String code = jData.getString("code");
                                    if (completer != null) {
                                        completer.complete(code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (completer != null) {
                                        // A success status whose data cannot be read still fails.
                                        // It uses code 10014, like a server rejection, but with
                                        // reason createInviteCodeParamsParseError and the
                                        // exception as the cause.
                                        completer.fail(BranelinSDKError.newBuilder(10014)
                                                .reason("createInviteCodeParamsParseError")
                                                .cause(e).domain("SDKErrorDomainSDKServer").build());
                                    }
                                }
                            } else {
                                if (completer != null) {
                                    // The server answered over HTTP but its status was not
                                    // success, so its own code and message are copied into the
                                    // error.
                                    completer.fail(BranelinSDKError.newBuilder(10014)
                                            .reason("createInviteCodeNetworkError")
                                            .errorCode(response.body().getStatus().getCode())
                                            .errorMessage(response.body().getStatus().getMessage())
                                            .domain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            // An HTTP-level failure gives 10013 with the HTTP status code and the
                            // raw body, or "" when there is no body.
                            if (completer != null) {
                                completer.fail(BranelinSDKError.newBuilder(10013).reason("createInviteCodeNetworkError")
                                        .errorCode(response.code()).errorMessage(response.body() == null ? "" : response.body().toString())
                                        .domain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        t.printStackTrace();
                        if (completer != null) {
                            // A call that never produced a response, such as one hit by a network
                            // exception, fails with 10012 and the throwable as the cause.
                            completer.fail(BranelinSDKError.newBuilder(10012).reason("createInviteCodeNetworkError")
                                    .cause(t).domain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long nextDelay(int attemptIndex) {
                        // Fixed 5000 ms wait before each retry, whatever the attempt index.
                        return 5 * 1000;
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
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        // Returns false for every init error, so SdkInitDependentTask fails the task with code
        // 10022 when SDK initialization fails.
        return false;
    }
}
