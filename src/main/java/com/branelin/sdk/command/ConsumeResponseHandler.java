/*
 * Handles the pay service's replies for one ConsumeCmd submission. It keeps the command and the
 * order id so that a resend goes out for the same order. A success status calls onConsumed. Status
 * 1022 schedules a ConsumeRetryTask on the main thread 15 seconds later. Other outcomes reach the
 * listener as 10014 for a server error status, 10013 for an unsuccessful HTTP response, or 10012
 * for a failed request.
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

class ConsumeResponseHandler implements RequestParams.RetryCallback<ApiResult> {
    final ConsumeCmd cmd;
    final String gameOrderId;

    ConsumeResponseHandler(ConsumeCmd command, String gameOrderId) {
        this.cmd = command;
        this.gameOrderId = gameOrderId;
    }

    /**
     * Returns the same 15000 ms whatever attempt index it is given.
     */
    @Override
    public long nextDelay(int i) {
        return 15 * 1000L;
    }

    @Override
    public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
        if (response.isSuccessful()) {
            if (RequestParams.isSuccess(response.body().getStatus())) {
                // cmd.listener is read when the reply arrives, not when the request was sent.
                if (cmd.listener != null) {
                    cmd.listener.onConsumed();
                }
            } else {
                // Nothing here counts these resends. Each one calls submitConsume, which builds a
                // fresh body with a new timestamp and a new handler, so resends repeat every 15
                // seconds for as long as the server answers 1022.
                if (cmd.isRetryCode(response.body().getStatus())) {
                    LogUtil.e("SDK消耗返回1022，重试");
                    new Handler(Looper.getMainLooper()).postDelayed(new ConsumeRetryTask(this), 15000L);
                } else {
                    if (cmd.listener != null) {
                        // Any other error status carries the server's own code and message in a
                        // 10014 error, and no resend is made.
                        cmd.listener.onFail(
                                BranelinSDKError.newBuilder(10014)
                                        .message("consumePurchasedNetworkError")
                                        .serverCode(response.body().getStatus().getCode())
                                        .serverMessage(response.body().getStatus().getMessage())
                                        .domain("SDKErrorDomainSDKServer")
                                        .build());
                    }
                }
            }
        } else {
            if (cmd.listener != null) {
                // serverMessage falls back to an empty string when there is no body, so the error
                // is still built.
                cmd.listener.onFail(
                        BranelinSDKError.newBuilder(10013)
                                .message("consumePurchasedNetworkError")
                                .cause(response.error())
                                .serverMessage(response.body() == null ? "" : response.body().toString())
                                .domain("SDKErrorDomainSDKServer")
                                .build());
            }
        }
    }

    @Override
    public void onAttemptFailed(Call<ApiResult> call, final Throwable t, int retryCount) {
        // Only logs. The listener hears nothing for a single failed attempt.
        LogUtil.e("消耗商品重试失败");
    }

    @Override
    public void onFailure(Call<ApiResult> call, final Throwable t) {
        t.printStackTrace();
        if (cmd.listener != null) {
            cmd.listener.onFail(
                    BranelinSDKError.newBuilder(10012)
                            .message("consumePurchasedNetworkError")
                            .cause(t)
                            .domain("SDKErrorDomainSDKServer")
                            .build());
        }
    }
}
