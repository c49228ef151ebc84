/*
 * Fetches the invitee id list from InviteeListApi on the account service and hands it to the
 * completer as strings. start builds a header-only call and runs it through
 * RequestParams.executeWithRetry. On a success status, the data field is parsed as a JSON object
 * and its invitee_ids array is converted entry by entry; complete runs only after the loop, so the
 * caller gets either the whole list or an error. Parse problems fail with 10014 and
 * fetchInviteeListParamsParseError, while server status, HTTP and transport failures use the
 * 10014, 10013 and 10012 mapping.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.InviteeListApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询被分销用户ID列表
 */
public class FetchInviteeList extends SdkInitDependentTask<TaskStartInfo, List<String>> {
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final TaskStartInfo startInfo, final TaskCompleter callback) {
        Call<ApiResult> call = ApiHostManager.accountService()
                .create(InviteeListApi.class)
                .request(HeaderManager.getInstance().getHeadersMap());
        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                // A fixed delay of 5000 is returned for every attempt.
                return 5000;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        try {
                            // getData must hold JSON object text; malformed text throws, and the
                            // catch below reports it as a parse error.
                            JSONObject json = new JSONObject(response.body().getData());
                            String key = "invitee_ids";
                            // getJSONArray throws when invitee_ids is missing or is not an array,
                            // so such a reply fails instead of completing with an empty list.
                            JSONArray array = json.getJSONArray(key);
                            List<String> result = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // Each entry is read as a long and turned into its decimal string,
                                // so [12, 345] becomes "12" and "345"; an entry that cannot be
                                // read as a number throws and fails the whole result. An empty
                                // array completes with an empty list.
                                long s = array.getLong(i);
                                result.add(String.valueOf(s));
                            }

                            if (callback != null) {
                                callback.complete(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                // Parse failures reuse code 10014 but carry
                                // fetchInviteeListParamsParseError and the exception, and no
                                // domain code, which tells them apart from a server status
                                // rejection.
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("fetchInviteeListParamsParseError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build();
                                callback.fail(error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A non-success status fails with 10014, using the server's status
                            // code and message as the domain code and message.
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setClientMessage("fetchInviteeListNetworkError")
                                    .setDomainCode(response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus().getMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            callback.fail(error);
                        }
                    }
                } else {
                    if (callback != null) {
                        // An unsuccessful HTTP response fails with 10013; the body text, or an
                        // empty string when there is no body, becomes the domain message.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setClientMessage("fetchInviteeListNetworkError")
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
                    // Failures reported through onFailure become 10012, with the throwable
                    // attached.
                    BranelinSDKError error = BranelinSDKError.newBuilder(10012)
                            .setClientMessage("fetchInviteeListNetworkError")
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
