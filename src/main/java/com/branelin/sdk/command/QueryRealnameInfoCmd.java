/*
 * Fetches the user's real-name verification record from the addiction-prevention service and
 * completes the task with the raw reply text. start sends a request built from headers only
 * through RequestParams.executeWithRetry, with a fixed 5 * 1000 delay between retries. An
 * HTTP-successful response completes with the ApiResult text wrapped in JsonObjectInfo. An HTTP
 * failure becomes 10013 and a transport failure 10012.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.IdentifyQueryApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

/**
 * 获取实名信息查询
 */

public class QueryRealnameInfoCmd extends SdkInitDependentTask<TaskStartInfo,JsonObjectInfo> {
    @Override
    protected void start(TaskStartInfo taskStartInfo, final BaseTask<TaskStartInfo, JsonObjectInfo>.TaskCompleter completer) {

        // The request has no body: HeaderManager's current headers are its only input, and
        // taskStartInfo is never read.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.addictionPreventService().create(IdentifyQueryApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap()),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public long nextDelay(int httpStatusCode) {
                        //5秒
                        return 5 * 1000;
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        // Unlike HeartBeatReporter, this never checks the ApiResult status. Any
                        // HTTP-successful reply completes the task, and the caller has to read the
                        // outcome from the returned text.
                        if (response.isSuccessful()) {
                            if (completer != null) {
                                // What reaches the caller is the body's toString, so the text
                                // format is whatever ApiResult's toString produces.
                                completer.complete(new JsonObjectInfo(response.body().toString()));
                            }

                        } else {
                            if (completer != null) {
                                // The HTTP code becomes the extra code, and the body text, or an
                                // empty string when there is no body, becomes the domain message.
                                completer.fail(BranelinSDKError.newBuilder(10013)
                                        .setClientMessage("queryRealnameInfoNetworkError").setExtraCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        // No response was received; the throwable is attached as the cause of
                        // 10012.
                        t.printStackTrace();
                        if (completer != null) {
                            completer.fail(BranelinSDKError.newBuilder(10012)
                                    .setClientMessage("queryRealnameInfoNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer")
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

    /**
     * An SDK init failure is left to the generic 10022 failure; network retries are left to
     * executeWithRetry.
     */
    @Override
    protected boolean checkError(TaskStartInfo taskStartInfo, BranelinSDKError error) {
        return false;
    }

}
