/*
 * Handles the pay service's replies for one VivoReceiptCmd submission. It keeps the payment id and
 * order number so that a resend carries the same values. A success status calls the command
 * listener's onSuccess. Status 1022 schedules a ReceiptRetryTask on the main thread 15 seconds
 * later, until the command's retryCount reaches 2; after that the listener gets 10014. Other
 * outcomes fail with 10014, 10013 or 10012.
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

class ReceiptResponseHandler implements RequestParams.RetryCallback<ApiResult> {
    final VivoReceiptCmd cmd;
    final String paymentId;
    final String orderNumber;
    ReceiptResponseHandler(VivoReceiptCmd command, String paymentId, String orderNumber) {
        this.cmd = command;
        this.paymentId = paymentId;
        this.orderNumber = orderNumber;
    }

    /**
     * Returns a fixed 15000 ms whatever attempt index it is given.
     */
    @Override
    public long nextDelay(int i) {
        return 15 * 1000L;
    }

    @Override
    public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
        if (response.isSuccessful()) {
            if (RequestParams.isSuccess(response.body().getStatus())) {
                if (cmd.listener != null) {
                    cmd.listener.onSuccess();
                }
            } else {
                if (cmd.isRetryCode(response.body().getStatus())) {
                    LogUtil.e("SDK验证票据返回1022，重试");
                    // The count lives on the command, not on this handler, because each resend
                    // creates a new handler. Starting from 0, a 1022 reply takes it to 1 and
                    // resends, the next takes it to 2 and resends, and at 2 the listener gets
                    // 10014. One receipt therefore gets at most three submissions. validateReceipt
                    // leaves the count as it is, so it carries over to later receipts on the same
                    // instance.
                    if (cmd.retryCount >= 2) {
                        if (cmd.listener != null) {
                            cmd.listener.onFail(
                                    BranelinSDKError.newBuilder(10014)
                                            .message("validateVivoPayReceiptNetworkError")
                                            .cause(response.error())
                                            .serverMessage(response.body() != null ? response.body().toString() : "")
                                            .domain("SDKErrorDomainSDKServer")
                                            .build());
                        }
                        return;
                    }
                    cmd.retryCount++;
                    // 15 秒后再次尝试请求
                    new Handler(Looper.getMainLooper()).postDelayed(new ReceiptRetryTask(this), 15000L);
                } else {
                    // Any other non-success status reports the server's code and message as 10014,
                    // with no resend.
                    if (cmd.listener != null) {
                        cmd.listener.onFail(
                                BranelinSDKError.newBuilder(10014)
                                        .message("validateVivoPayReceiptNetworkError")
                                        .serverCode(response.body().getStatus().getCode())
                                        .serverMessage(response.body().getStatus().getMessage())
                                        .domain("SDKErrorDomainSDKServer")
                                        .build());
                    }
                }
            }
        } else {
            if (cmd.listener != null) {
                cmd.listener.onFail(
                        BranelinSDKError.newBuilder(10013)
                                .message("validateVivoPayReceiptNetworkError")
                                .cause(response.error())
                                .serverMessage(response.body() != null ? response.body().toString() : "")
                                .domain("SDKErrorDomainSDKServer")
                                .build());
            }
        }
    }
    @Override
    public void onAttemptFailed(Call<ApiResult> call, final Throwable t, int retryCount) {
        // Only logs. The listener is told nothing about a single failed attempt.
        LogUtil.e("验证票据网络问题");
    }
    @Override
    public void onFailure(Call<ApiResult> call, final Throwable t) {
        t.printStackTrace();
        if (cmd.listener != null) {
            cmd.listener.onFail(
                    BranelinSDKError.newBuilder(10012)
                            .message("validateVivoPayReceiptNetworkError")
                            .cause(t)
                            .domain("SDKErrorDomainSDKServer")
                            .build());
        }
    }
}
