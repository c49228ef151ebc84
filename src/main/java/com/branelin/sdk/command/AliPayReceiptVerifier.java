/*
 * Verifies an Alipay payment with the server. verify stores the listener and sends trade_no,
 * payment_id and a seconds timestamp, passed through WebUtil.encryptSHA256, to
 * ValidateAliPayResultApi. ReceiptCallback maps the reply onto the listener: a success status
 * calls onSuccess, and status 1022 schedules a fresh request 15 seconds later on the main looper.
 * Other outcomes fail with 10012, 10013 or 10014. The listener and the retry count live on the
 * verifier, so every resend from one instance reports to the same listener and shares one count.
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
import com.branelin.sdk.network.api.ValidateAliPayResultApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONObject;

public class AliPayReceiptVerifier {
    /**
     * Set by verify; while it is null, buildRequestBody returns null and no request is sent.
     */
    VerifyListener listener;
    /**
     * Counts resends triggered by status 1022; it is incremented before each resend and compared
     * against 2 before the next one.
     */
    int retryCount;

    public interface VerifyListener {
        void onFail(BranelinSDKError branelinSDKError);

        void onSuccess();
    }

    /**
     * Holds the trade number and payment id so RetryTask can rebuild the same request later.
     */
    class ReceiptCallback implements RequestParams.RetryCallback<ApiResult> {
        final String paymentId;
        final AliPayReceiptVerifier verifier;
        final String tradeNo;

        ReceiptCallback(AliPayReceiptVerifier aliPayReceiptVerifier, String tradeNo, String paymentId) {
            this.verifier = aliPayReceiptVerifier;
            this.tradeNo = tradeNo;
            this.paymentId = paymentId;
        }

        @Override
        public long nextDelay(int attempt) {
            // Ignores the attempt number, so every attempt gets the same value, matching the 15000
            // ms handler delay used for 1022 resends.
            return 15000L;
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
            // A non-2xx HTTP reply fails with 10013, carrying the HTTP code and the body's text,
            // or an empty string when there is no body.
            if (!response.isSuccessful()) {
                if (this.verifier.listener != null) {
                    this.verifier.listener.onFail(BranelinSDKError.newBuilder(10013).message("validateAliPayReceiptNetworkError").domainCode(response.code()).domainMessage(response.body() != null ? response.body().toString() : "").domain("SDKErrorDomainSDKServer").build());
                }
            } else if (RequestParams.isSuccess(response.body().getStatus())) {
                if (this.verifier.listener != null) {
                    this.verifier.listener.onSuccess();
                }
            } else if (this.verifier.isRetryCode(response.body().getStatus())) {
                LogUtil.e("SDK验证票据返回1022，重试");
                if (this.verifier.retryCount >= 2) {
                    if (this.verifier.listener != null) {
                        this.verifier.listener.onFail(BranelinSDKError.newBuilder(10014).message("validateAliPayReceiptNetworkError").domainCode(response.code()).domainMessage(response.body() != null ? response.body().toString() : "").domain("SDKErrorDomainSDKServer").build());
                        return;
                    }
                    return;
                }
                AliPayReceiptVerifier aliPayReceiptVerifier = this.verifier;
                aliPayReceiptVerifier.retryCount++;
                // The resend goes through verifyReceipt, so the body is rebuilt with a new
                // timestamp and a new executeWithRetry call is started instead of reusing this
                // call.
                new Handler(Looper.getMainLooper()).postDelayed(new RetryTask(this), 15000L);
            } else if (this.verifier.listener != null) {
                this.verifier.listener.onFail(BranelinSDKError.newBuilder(10014).message("validateAliPayReceiptNetworkError").domainCode(response.body().getStatus() != null ? response.body().getStatus().getCode() : response.code()).domainMessage(response.body().getStatus() != null ? response.body().getStatus().getMessage() : "").domain("SDKErrorDomainSDKServer").build());
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable throwable) {
            throwable.printStackTrace();
            // The throwable handed over by RequestParams becomes the cause of a 10012 error.
            if (this.verifier.listener != null) {
                this.verifier.listener.onFail(BranelinSDKError.newBuilder(10012).message("validateAliPayReceiptNetworkError").cause(throwable).domain("SDKErrorDomainSDKServer").build());
            }
        }

        @Override
        public void onAttemptFailed(Call<ApiResult> call, Throwable throwable, int attempt) {
            // Only logs; no listener method is called from here.
            LogUtil.e("验证票据网络问题");
        }

        /**
         * Posted to the main looper, so the resend starts on the main thread with the stored trade
         * number and payment id.
         */
        class RetryTask implements Runnable {
            final ReceiptCallback receiptCallback;

            RetryTask(ReceiptCallback receiptCallback) {
                this.receiptCallback = receiptCallback;
            }

            @Override
            public void run() {
                ReceiptCallback receiptCallback = this.receiptCallback;
                receiptCallback.verifier.verifyReceipt(receiptCallback.tradeNo, receiptCallback.paymentId);
            }
        }
    }

    /**
     * Only code 1022 counts as retryable; a null status is treated as not retryable.
     */
    final boolean isRetryCode(ResultStatus resultStatus) {
        if (resultStatus == null) {
            return false;
        }
        return resultStatus.getCode() == 1022;
    }

    final void verifyReceipt(String tradeNo, String paymentId) {
        String requestBody = buildRequestBody(tradeNo, paymentId);
        // A blank body means either there was no listener or buildRequestBody has already reported
        // 10046, so nothing is sent.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        // Headers are read from HeaderManager each time this runs, so every resend picks up the
        // current header map.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.payService().create(ValidateAliPayResultApi.class).request(HeaderManager.getInstance().getHeadersMap(), requestBody), new ReceiptCallback(this, tradeNo, paymentId), 2);
    }

    public void verify(VerifyListener verifyListener, String tradeNo, String paymentId) {
        // Must be set before verifyReceipt, because buildRequestBody sends nothing without a
        // listener.
        this.listener = verifyListener;
        verifyReceipt(tradeNo, paymentId);
    }

    private String buildRequestBody(String tradeNo, String paymentId) {
        String requestBody = null;
        if (this.listener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("trade_no", tradeNo);
                json.put("payment_id", paymentId);
                // Whole seconds by integer division, e.g. 12345678 ms becomes 12345.
                json.put("timestamp", System.currentTimeMillis() / 1000);
                // Called after all three puts, so it sees every field before the object is
                // serialized.
                WebUtil.encryptSHA256(json);
                requestBody = json.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    this.listener.onFail(BranelinSDKError.newBuilder(10046).message("validateAliPayReceiptNetworkError").cause(new Exception("requestBody is null")).domain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                // Any exception from building or signing fails with 10046 in the client domain and
                // leaves the body null.
                this.listener.onFail(BranelinSDKError.newBuilder(10046).message("validateAliPayReceiptNetworkError").cause(e).domain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBody;
    }
}
