/*
 * Reads the replies to a Google Play receipt validation and reports to the validator's callback.
 * When the HTTP request succeeds, a success status calls onSuccess. Status 1022 re-sends after 2 s
 * through GooglePayRetryTask, up to the validator's retry limit, and then fails with 10014. Any
 * other status fails with 10014 carrying the server's code and message. A non-successful HTTP
 * reply fails with 10013, and a transport failure with 10012. The handler keeps the purchase data
 * and signature so that a re-send can rebuild the same request.
 */
package com.branelin.sdk.command;

import android.os.Handler;
import android.os.Looper;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

class GooglePayResponseHandler implements RequestParams.RetryCallback<ApiResult> {
    final GooglePayReceiptValidator validator;
    final String purchaseData;
    final String signature;

    GooglePayResponseHandler(GooglePayReceiptValidator v, String purchaseData, String signature) {
        this.validator = v;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    @Override
    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt)
    {
        // A single failed attempt only logs. The callback hears about transport failures only in
        // onFailure.
        LogUtil.e("验证票据网络问题-gg");
        t.printStackTrace();
    }

    @Override
    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
        LogUtil.i("startAccessServer--onResponse");
        if (response.isSuccessful()) {
            LogUtil.i("startAccessServer--response-success");
            // The body is read without a null check, so a successful HTTP reply is expected to
            // carry a body with a status.
            if (RequestParams.isSuccess(response.body().getStatus())) {
                LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getStatus());
                if (validator.callback != null) validator.callback.onSuccess();
            } else if (validator.isRetryState(response.body().getStatus())) {
                LogUtil.i("startAccessServer--response-notSucceedState");
                LogUtil.e("SDK验证票据返回1022，重试");
                // Trace: the first 1022 finds retryCount 0 and re-sends, the second finds 1 and
                // re-sends, and the third finds 2 and fails. That allows at most two re-sends on a
                // fresh validator.
                if (validator.retryCount >= 2) {
                    if (validator.callback != null) {
                        // domainCode is the HTTP code of this reply, not the 1022 server status.
                        validator.callback.onFail(BranelinSDKError.newBuilder(10014)
                                .reason("validateGooglePayReceiptNetworkError")
                                .domainCode(response.code())
                                .detail(response.body() != null ? response.body().toString() : "")
                                .domain("SDKErrorDomainSDKServer")
                                .build());
                    }
                } else {
                    validator.retryCount++;
                    // The re-send is posted to the main looper 2000 ms later.
                    // sendValidationRequest then creates a new handler instance that shares the
                    // same validator.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new GooglePayRetryTask(this), 2000);
                }
            } else {
                LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getStatus());
                if (validator.callback != null) {
                    // Here domainCode is the server status code. The other failure branches use
                    // response.code() instead.
                    validator.callback.onFail(BranelinSDKError.newBuilder(10014)
                            .reason("validateGooglePayReceiptNetworkError")
                            .domainCode(response.body().getStatus().getCode())
                            .detail(response.body().getStatus().getMessage())
                            .domain("SDKErrorDomainSDKServer")
                            .build());
                }
            }
        } else {
            LogUtil.i("startAccessServer--response-fail");
            if (validator.callback != null) {
                // When the HTTP request fails, the error is 10013. Its domainCode is the HTTP
                // status and its detail is the body text, or empty when there is no body.
                validator.callback.onFail(BranelinSDKError.newBuilder(10013)
                        .reason("validateGooglePayReceiptNetworkError")
                        .domainCode(response.code())
                        .detail(response.body() != null ? response.body().toString() : "")
                        .domain("SDKErrorDomainSDKServer")
                        .build());
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        LogUtil.i("startAccessServer--onFailure");
        t.printStackTrace();
        if (validator.callback != null) {
            // A transport failure is reported as 10012 with the throwable as its cause and no
            // domainCode.
            validator.callback.onFail(BranelinSDKError.newBuilder(10012)
                    .reason("validateGooglePayReceiptNetworkError")
                    .cause(t)
                    .domain("SDKErrorDomainSDKServer")
                    .build());
        }
    }

    @Override
    public long nextDelay(int attempt) {
        LogUtil.i("startAccessServer--onRetryDelay");
        // Returns a constant 2000 ms whatever the attempt number.
        return 2000;
    }
}
