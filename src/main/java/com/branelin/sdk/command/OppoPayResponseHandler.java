/*
 * Reads the replies to an OPPO payment validation and reports to the validator's callback. A
 * success status calls onSuccess. Status 1022 re-sends after 15 s through OppoPayRetryTask until
 * retryCount reaches 2, then fails with 10014. Any other status fails with 10014 carrying the
 * server's code and message. A non-successful HTTP reply fails with 10013, and a transport failure
 * with 10012.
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

class OppoPayResponseHandler implements RequestParams.RetryCallback<ApiResult> {
    final OppoPayReceiptValidator validator;
    final String paymentId;
    final String transactionId;

    OppoPayResponseHandler(OppoPayReceiptValidator v, String paymentId, String transactionId) {
        this.validator = v;
        this.paymentId = paymentId;
        this.transactionId = transactionId;
    }

    @Override
    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt)
    {
        // A single failed attempt only logs. The callback hears about transport failures only in
        // onFailure.
        LogUtil.e("验证票据网络问题");
    }

    @Override
    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
        if (response.isSuccessful()) {
            // The body is read without a null check, so a successful HTTP reply must carry a body
            // with a status.
            if (RequestParams.isSuccess(response.body().getStatus())) {
                if (validator.callback != null) validator.callback.onSuccess();
            } else if (validator.isRetryState(response.body().getStatus())) {
                LogUtil.e("SDK验证票据返回1022，重试");
                // Trace, since validate reset the count to 0: the first 1022 re-sends, the second
                // re-sends, and the third fails. That is at most two re-sends, about 30 s of
                // waiting in total.
                if (validator.retryCount >= 2) {
                    if (validator.callback != null) {
                        // domainCode is the HTTP code of this reply, not 1022.
                        validator.callback.onFail(BranelinSDKError.newBuilder(10014)
                                .reason("validateOppoPayReceiptNetworkError")
                                .domainCode(response.code())
                                .detail(response.body() != null ? response.body().toString() : "")
                                .domain("SDKErrorDomainSDKServer")
                                .build());
                    }
                } else {
                    validator.retryCount++;
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper 15000 ms later. The re-send builds a new handler
                    // that shares this validator.
                    handler.postDelayed(new OppoPayRetryTask(this), 15000);
                }
            } else {
                if (validator.callback != null) {
                    // domainCode is the server's status code here, with its message as the detail.
                    validator.callback.onFail(BranelinSDKError.newBuilder(10014)
                            .reason("validateOppoPayReceiptNetworkError")
                            .domainCode(response.body().getStatus().getCode())
                            .detail(response.body().getStatus().getMessage())
                            .domain("SDKErrorDomainSDKServer")
                            .build());
                }
            }
        } else {
            if (validator.callback != null) {
                // When the HTTP request fails, the error is 10013 with the HTTP status as its
                // domainCode and the body text, or empty, as its detail.
                validator.callback.onFail(BranelinSDKError.newBuilder(10013)
                        .reason("validateOppoPayReceiptNetworkError")
                        .domainCode(response.code())
                        .detail(response.body() != null ? response.body().toString() : "")
                        .domain("SDKErrorDomainSDKServer")
                        .build());
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResult> call, Throwable t) {
        t.printStackTrace();
        if (validator.callback != null) {
            // A transport failure becomes 10012 with the throwable as its cause.
            validator.callback.onFail(BranelinSDKError.newBuilder(10012)
                    .reason("validateOppoPayReceiptNetworkError")
                    .cause(t)
                    .domain("SDKErrorDomainSDKServer")
                    .build());
        }
    }

    @Override
    public long nextDelay(int attempt) {
        // A constant 15000 ms whatever the attempt number.
        return 15000;
    }
}
