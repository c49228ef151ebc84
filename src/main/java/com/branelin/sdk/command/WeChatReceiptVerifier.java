/*
 * Verifies a WeChat payment receipt with the pay service and reports the outcome to a
 * ResultListener. startVerification stores the listener and calls verifyReceipt, which builds a
 * signed JSON body and sends it with executeWithRetry; ReceiptCallback then maps the reply. A
 * server status of 1022 schedules a fresh verifyReceipt call 15 seconds later on the main thread,
 * up to two times, counted in the retryCount field that all callbacks of this verifier share. The
 * listener must be set before verifyReceipt runs, because buildRequestBody returns null and
 * nothing is sent while it is null.
 */
package com.branelin.sdk.command;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ValidateWechatPayResultApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONObject;

/**
 * Implements receipt verification logic with optional retry use {@link com.branelin.sdk.command.WeChatReceiptVerifier.ResultListener}
 * to receive the execution result
 */
public class WeChatReceiptVerifier {
    /**
     * Counts the re-verifications started by a 1022 status. It starts at 0, and this class only
     * ever increments it.
     */
    int retryCount;

    /**
     * Set by startVerification. While it is null, buildRequestBody returns null, so nothing is
     * sent, and the callbacks skip reporting.
     */
    ResultListener listener;

    /**
     * Validate weChat pay receipt
     */
    final void verifyReceipt(final String paymentId, final String originalId) {
        final String requestBody = buildRequestBody(paymentId, originalId);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }

        ValidateWechatPayResultApi validateWechatPayResultApi = ApiHostManager.payService().create(
                ValidateWechatPayResultApi.class);

        // This transport-level retry setting is separate from the 1022 re-verifications that
        // ReceiptCallback schedules itself using retryCount.
        RequestParams.getInstance().executeWithRetry(validateWechatPayResultApi.request(HeaderManager.getInstance().getHeadersMap(),
                requestBody), new ReceiptCallback(this, paymentId, originalId), 2);//设置重连次数为2次
    }

    public void startVerification(ResultListener resultListener, String paymentId, String originalId) {
        this.listener = resultListener;
        verifyReceipt(paymentId, originalId);
    }

    class ReceiptCallback implements RequestParams.RetryCallback<ApiResult> {
        final String paymentId;
        /**
         * Holds the originalId passed to verifyReceipt, which buildRequestBody sends as
         * transaction_id.
         */
        final String transactionId;
        final WeChatReceiptVerifier verifier;

        ReceiptCallback(WeChatReceiptVerifier context, String paymentId, String transactionId) {
            this.verifier = context;
            this.paymentId = paymentId;
            this.transactionId = transactionId;
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
            if (response.isSuccessful()) {
                if (RequestParams.isSuccess(response.body().getStatus())) {
                    if (verifier.listener != null) {
                        verifier.listener.onSuccess();
                    }
                    return;
                } else if (verifier.isRetryableError(response.body().getStatus())) {
                    LogUtil.e("SDK验证票据返回1022，重试");
                    // retryCount belongs to the outer verifier. With the check at >= 2, the third
                    // 1022 in a row sees 2 and fails with 10014 instead of retrying.
                    if (retryCount >= 2) {
                        if (verifier.listener != null) {
                            verifier.listener.onFail(BranelinSDKError.newBuilder(10014)
                                    .reason("validateWeChatPayReceiptNetworkError")
                                    .errorCode(response.code())
                                    .errorMessage(response.body() != null ? response.body().toString() : "")
                                    .domain("SDKErrorDomainSDKServer").build());
                        }
                    } else {
                        retryCount++;
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        // Each retry rebuilds the body, so it gets a new timestamp. It runs
                        // through a main-looper Handler after 15000 ms, outside executeWithRetry.
                        mainHandler.postDelayed(new RetryTask(this), 15 * 1000);
                    }
                    // Returning here stops a 1022 from also reaching the general failure report
                    // below.
                    return;
                }
                // Any other non-success status fails with 10014, carrying the server's own code
                // and message.
                if (verifier.listener != null) {
                    verifier.listener.onFail(BranelinSDKError.newBuilder(10014)
                            .reason("validateWeChatPayReceiptNetworkError")
                            .errorCode(response.body().getStatus().getCode())
                            .errorMessage(response.body().getStatus().getMessage())
                            .domain("SDKErrorDomainSDKServer").build());
                }
            } else {
                // An unsuccessful HTTP response fails with 10013, the HTTP status code, and the
                // body text, or "" when there is no body.
                if (verifier.listener != null) {
                    verifier.listener.onFail(BranelinSDKError.newBuilder(10013)
                            .reason("validateGooglePayReceiptNetworkError")
                            .errorCode(response.code())
                            .errorMessage(response.body() != null ? response.body().toString() : "")
                            .domain("SDKErrorDomainSDKServer").build());
                }
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable error) {
            error.printStackTrace();
            if (verifier.listener != null) {
                verifier.listener.onFail(BranelinSDKError.newBuilder(10012)
                        .reason("validateWeChatPayReceiptNetworkError")
                        .cause(error)
                        .domain("SDKErrorDomainSDKServer").build());
            }
        }

        @Override
        public long nextDelay(int attemptIndex) {
            // Fixed 15000 ms between transport-level attempts, the same delay used for 1022
            // re-verification.
            long delay = 15 * 1000;
            return delay;
        }

        @Override
        public void onAttemptFailed(Call<ApiResult> call, Throwable error, int attemptIndex) {
            LogUtil.e("验证票据网络问题");
        }

        class RetryTask implements Runnable {
            final ReceiptCallback callback;

            RetryTask(ReceiptCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                ReceiptCallback mulitReceiptCallback = this.callback;
                // Calls verifyReceipt again with the same payment and transaction ids, so a
                // further 1022 goes through the same retryCount check.
                mulitReceiptCallback.verifier.verifyReceipt(mulitReceiptCallback.paymentId, mulitReceiptCallback.transactionId);
            }
        }

    }

    final boolean isRetryableError(ResultStatus status) {
        // A null status is never retryable.
        if (status == null) {
            return false;
        }
        int resultCode = status.getCode();
        // 1022 means the validation should be retried
        if (resultCode == 1022) {
            return true;
        }
        return false;
    }

    private String buildRequestBody(String paymentId, String transKey) {
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject builder = new JSONObject();
                builder.put("transaction_id", transKey);
                builder.put("payment_id", paymentId);
                builder.put("timestamp", System.currentTimeMillis() / 1000L);
                // encryptSHA256 runs after all three fields are set and before toString, so the
                // sent text includes whatever it changes in the builder.
                WebUtil.encryptSHA256(builder);

                requestBody = builder.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    listener.onFail(BranelinSDKError.newBuilder(10045)
                            .reason("validateWeChatPayReceiptNetworkError")
                            .cause(new Exception("requestBody is null"))
                            .domain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // Build errors are reported with client-side code 10045 and leave requestBody
                // null, so verifyReceipt returns without sending.
                listener.onFail(BranelinSDKError.newBuilder(10045).reason("validateWeChatPayReceiptNetworkError")
                        .cause(e).domain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }

    public interface ResultListener {

        /**
         * validate receipt on success.
         */
        void onSuccess();

        /**
         * validate receipt fail
         */
        void onFail(BranelinSDKError error);

    }
}
