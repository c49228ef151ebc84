package com.branelin.sdk.command;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.TitleInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.MobileAuthCodeSendApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * Asks the account service to send a verification code to the phone number in TitleInfo's title,
 * then completes with the response data. Errors follow FetchEmailAuthCode: 10059 body, 10013 HTTP,
 * 10014 server state (domain code = state code), 10012 transport.
 */
public class FetchMobileAuthCode extends SdkInitDependentTask<TitleInfo, String> {
    @Override
    protected boolean checkError(TitleInfo startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void start(TitleInfo startInfo, final BaseTask<TitleInfo, String>.TaskCompleter completer) {
        String requestJson;
        try {
            JSONObject params = new JSONObject();
            params.put("phone_number", startInfo.getTitle());
            params.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(params);
            requestJson = params.toString();
        } catch (Exception e) {
            completer.fail(BranelinSDKError.newBuilder(10059).setClientMessage("fetchMobileAuthCodeNetworkError").setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<ApiResult> call = ApiHostManager.accountService()
                .create(MobileAuthCodeSendApi.class)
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
                if (!response.isSuccessful()) {
                    completer.fail(BranelinSDKError.newBuilder(10013).setClientMessage("fetchMobileAuthCodeNetworkError")
                            .setDomainCode(response.code()).setDomainMessage(response.errorBody() == null ? "" : response.errorBody())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else if (RequestParams.isSuccess(response.body().getStatus())) {
                    completer.complete(response.body().getData());
                } else {
                    completer.fail(BranelinSDKError.newBuilder(10014).setClientMessage("fetchMobileAuthCodeNetworkError")
                            .setDomainCode(response.body().getStatus().getCode()).setDomainMessage(response.body().getStatus().getMessage())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                t.printStackTrace();
                completer.fail(BranelinSDKError.newBuilder(10012).setClientMessage("fetchMobileAuthCodeNetworkError").setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }
        }, 1);
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
