/*
 * Uploads an invite code to the account service and completes with the inviter's game account id.
 * start builds a JSON body holding the code and a seconds timestamp, passed through
 * WebUtil.encryptSHA256, and returns early when the body is blank. The anonymous callback maps the
 * reply. An HTTP failure gives 10013, a success status yields invitor_game_account_id from the
 * data JSON, and a failed status or unparsable data gives 10014. A transport failure gives 10012.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LabelInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.InviteCodeUploadApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

public class InviteCodeUploadCommand extends SdkInitDependentTask<LabelInfo, String> {
    @Override
    protected boolean checkError(LabelInfo labelInfo, BranelinSDKError branelinSDKError) {
        // Returns false for every input and error.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void start(LabelInfo labelInfo, final BaseTask<LabelInfo, String>.TaskCompleter taskCompleter) {
        String requestBody = buildRequestBody(labelInfo.getLabel(), taskCompleter);
        // Blank means either no completer or a 10061 failure that has already been reported, so no
        // request is sent.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        // Headers are read from HeaderManager when the request is built.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.accountService().create(InviteCodeUploadApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                // Same value for every attempt, whatever the attempt number.
                return 5000L;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable throwable, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (!response.isSuccessful()) {
                    BaseTask.TaskCompleter completer = taskCompleter;
                    if (completer != null) {
                        // Unlike the server-status branch, the message here is the error body, or
                        // an empty string when there is none.
                        completer.fail(BranelinSDKError.newBuilder(10013).message("uploadInviteCodeNetworkError").domainCode(response.code()).domainMessage(response.errorBody() == null ? "" : response.errorBody()).domain("SDKErrorDomainSDKServer").build());
                    }
                } else if (RequestParams.isSuccess(response.body().getStatus())) {
                    try {
                        // The data field is itself a JSON string. Invalid JSON or a missing
                        // invitor_game_account_id key makes this throw, which leads to the 10014
                        // parse-error branch.
                        String string = new JSONObject(response.body().getData()).getString("invitor_game_account_id");
                        if (taskCompleter != null) {
                            taskCompleter.complete(string);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseTask.TaskCompleter completer = taskCompleter;
                        if (completer != null) {
                            completer.fail(BranelinSDKError.newBuilder(10014).message("uploadInviteCodeParamsParseError").cause(e).domain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else if (taskCompleter != null) {
                    taskCompleter.fail(BranelinSDKError.newBuilder(10014).message("uploadInviteCodeNetworkError").domainCode(response.body().getStatus().getCode()).domainMessage(response.body().getStatus().getMessage()).domain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable throwable) {
                throwable.printStackTrace();
                BaseTask.TaskCompleter completer = taskCompleter;
                if (completer != null) {
                    // The throwable handed over by RequestParams becomes the cause of a 10012
                    // error.
                    completer.fail(BranelinSDKError.newBuilder(10012).message("uploadInviteCodeNetworkError").cause(throwable).domain("SDKErrorDomainSDKServer").build());
                }
            }
        }, 1);
    }

    /**
     * Returns null when there is no completer, so start then sends nothing. An exception fails
     * with 10061 in the client domain and leaves the body null. An empty string also fails with
     * 10061 and is returned, which the caller treats as blank.
     */
    private String buildRequestBody(String code, BaseTask<LabelInfo, String>.TaskCompleter taskCompleter) {
        String requestBody = null;
        if (taskCompleter != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", code);
                // Whole seconds by integer division of the current millisecond time.
                json.put("timestamp", System.currentTimeMillis() / 1000);
                // Runs after both puts, so it sees the code and the timestamp before the body is
                // serialized.
                WebUtil.encryptSHA256(json);
                requestBody = json.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    taskCompleter.fail(BranelinSDKError.newBuilder(10061).message("uploadInviteCodeNetworkError").cause(new Exception("requestBody is null")).domain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                taskCompleter.fail(BranelinSDKError.newBuilder(10061).message("uploadInviteCodeNetworkError").cause(e).domain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }
}
