/*
 * Sends an OPPO payment (payment id plus transaction id) for server-side checking through the pay
 * service's ValidateWechatPayResultApi and reports to an OppoPayValidateCallback. The flow matches
 * the Google Play validator: a timestamped, SHA256-processed JSON body, then executeWithRetry with
 * an OppoPayResponseHandler. That handler re-sends through OppoPayRetryTask on status 1022,
 * sharing this instance's callback and retryCount. Unlike the Google Play validator, validate
 * resets retryCount, so each validation starts a fresh re-send budget.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ValidateWechatPayResultApi;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONObject;

public class OppoPayReceiptValidator {

    /**
     * Set by validate. While it is null, no body is built and nothing is sent.
     */
    OppoPayValidateCallback callback;

    /**
     * Counts the re-sends made after status 1022, and the handler stops at 2. Re-sends call
     * sendValidationRequest directly, so the count persists across them until validate runs again.
     */
    int retryCount;

    public interface OppoPayValidateCallback {
        void onSuccess();

        void onFail(BranelinSDKError e);
    }

    void sendValidationRequest(String paymentId, String transactionId) {
        String requestBody = buildRequestBody(paymentId, transactionId);
        // A blank body means either no callback or a failure already reported, so nothing is sent.
        if (StringUtil.isBlank(requestBody)) return;
        // Passes 2 to executeWithRetry, separate from the 1022 re-sends counted in retryCount.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.payService()
                        .create(ValidateWechatPayResultApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new OppoPayResponseHandler(this, paymentId, transactionId), 2);
    }

    public void validate(OppoPayValidateCallback callback, String paymentId, String transactionId) {
        this.callback = callback;
        // Resetting here gives every validate call a full two re-sends after status 1022.
        this.retryCount = 0;
        sendValidationRequest(paymentId, transactionId);
    }

    private String buildRequestBody(String paymentId, String transactionId) {
        String requestBody = null;
        if (callback != null) {
            try {
                JSONObject ext = new JSONObject();
                ext.put("transaction_id", transactionId);
                ext.put("payment_id", paymentId);
                // Seconds, computed by integer division. For example, 12,345,678 ms gives 12345,
                // and each re-send rebuilds the body with a fresh value.
                ext.put("timestamp", (System.currentTimeMillis() / 1000));

                // The result is read from ext afterwards, so any change has to be made to ext
                // itself.
                WebUtil.encryptSHA256(ext);
                requestBody = ext.toString();

                // An empty body is reported as 10045 but still returned, and the caller's blank
                // check stops the send.
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onFail(BranelinSDKError.newBuilder(10045)
                            .reason("validateOppoPayReceiptNetworkError")
                            .cause(new Exception("requestBody is null"))
                            .domain("SDKErrorDomainSDKClient")
                            .build());
                }

            } catch (Exception e) {
                // Any exception while building the body becomes 10045 with that exception as its
                // cause, and the method returns null.
                callback.onFail(BranelinSDKError.newBuilder(10045)
                        .reason("validateOppoPayReceiptNetworkError")
                        .cause(e)
                        .domain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    final boolean isRetryState(ResultStatus status) {
        // Only the exact status code 1022 is retryable, and a null status is not.
        return (status == null) ? false : (status.getCode() == 1022);
    }
}
