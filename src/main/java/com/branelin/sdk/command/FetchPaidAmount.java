/*
 * Sends the pending paid amount held by BranelinSDKRealNameManager to PaidAmountQueryApi on the
 * addiction service and reports the reply. start reads the amount, records it with
 * BranelinSDKRealnamePaidAmountInfo.setQueryAmount, resets the manager's amount to 0, and only
 * then builds the body. The amount is therefore taken out of the manager before the request runs,
 * whatever the request's outcome. The call goes through RequestParams.executeWithRetry, and its
 * callback either completes with the whole ApiResult text wrapped in JsonObjectInfo or fails with
 * 10014, 10013 or 10012.
 */
package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.PaidAmountQueryApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.task.TaskStartInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户累计付费金额
 */
public class FetchPaidAmount extends SdkInitDependentTask<TaskStartInfo, JsonObjectInfo> {
    @Override
    protected boolean checkError(TaskStartInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(final TaskStartInfo startInfo, final TaskCompleter completer) {
        JSONObject params = new JSONObject();
        // Order matters here: the amount is read and passed to setQueryAmount before setAmount(0)
        // clears it. Moving the reset earlier would send and record 0. Because the reset comes
        // before the request, a failed request does not put the amount back.
        int amount = BranelinSDKRealNameManager.getInstance().getAmount();
        LogUtil.d("CmdFetchPaidAmount--amount-->" + BranelinSDKRealNameManager.getInstance().getAmount());
        BranelinSDKRealnamePaidAmountInfo.setQueryAmount(amount);
        BranelinSDKRealNameManager.getInstance().setAmount(0);
        // If put throws, the error is only printed and the request is still sent with whatever
        // params holds.
        try {
            params.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For an amount of 600, the body string is {"amount":600}.
        String requestJson = params.toString();
        LogUtil.d("CmdFetchPaidAmount--request: " + requestJson);
        Call<ApiResult> call = ApiHostManager.addictionService()
                .create(PaidAmountQueryApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestJson);

        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public long nextDelay(int attempt) {
                return 5000;
            }

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        // The try covers building JsonObjectInfo from the body text; an exception
                        // there fails with 10014 and fetchPaidAmountParamsParseError instead of
                        // completing.
                        try {
                            if (completer != null) {
                                completer.complete(new JsonObjectInfo(response.body().toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (completer != null) {
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setClientMessage("fetchPaidAmountParamsParseError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build();
                                completer.fail(error);
                            }
                        }
                    } else {
                        if (completer != null) {
                            // A non-success status fails with 10014, using the server's status
                            // code and message as the domain code and message.
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setClientMessage("fetchPaidAmountNetworkError")
                                    .setDomainCode(response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus().getMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build();
                            completer.fail(error);
                        }
                    }
                } else {
                    if (completer != null) {
                        // An unsuccessful HTTP response fails with 10013; the body text, or an
                        // empty string when there is no body, becomes the domain message.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setClientMessage("fetchPaidAmountNetworkError")
                                .setException(response.error())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build();
                        completer.fail(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                t.printStackTrace();
                if (completer != null) {
                    // Failures reported through onFailure become 10012, with the throwable kept as
                    // the exception.
                    BranelinSDKError error = BranelinSDKError.newBuilder(10012)
                            .setClientMessage("fetchPaidAmountNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build();
                    completer.fail(error);
                }
            }
        }, 1);
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
