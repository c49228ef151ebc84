/*
 * Asks the pay service to validate a Vivo payment for an order. validateReceipt stores the
 * callback in listener and calls submitReceipt. submitReceipt builds a JSON body and sends it with
 * a new ReceiptResponseHandler. On status 1022, that handler sends it back through
 * ReceiptRetryTask, and retryCount on this instance caps how many times that can happen.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ValidateVivoPayResultApi;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONObject;

public class VivoReceiptCmd {

    public interface VivoReceiptCallback {
        void onSuccess();
        void onFail(BranelinSDKError error);
    }

    /**
     * Counts 1022 resends. It starts at 0, and only ReceiptResponseHandler changes it: the handler
     * increments it and gives up once it reaches 2.
     */
    int retryCount = 0;
    VivoReceiptCallback listener;

    /**
     * With no listener, buildRequestBody returns null and nothing is sent. After a build failure
     * the listener has already received 10045. 2 is passed as the limit argument of
     * executeWithRetry.
     */
    final void submitReceipt(final String paymentId, final String orderNumber) {
        String requestBody = buildRequestBody(paymentId, orderNumber);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.payService()
                        .create(ValidateVivoPayResultApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new ReceiptResponseHandler(this, paymentId, orderNumber),
                2
        );
    }

    public void validateReceipt(VivoReceiptCallback callback, final String paymentId, final String orderNumber) {
        this.listener = callback;
        submitReceipt(paymentId, orderNumber);
    }

    /**
     * The body holds order_number, payment_id and a timestamp in whole seconds (12,345 ms gives
     * 12). The JSON goes through WebUtil.encryptSHA256 before it is serialized, and an empty
     * result or an exception becomes 10045.
     */
    private String buildRequestBody(final String paymentId, final String orderNumber) {
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("order_number", orderNumber);
                json.put("payment_id", paymentId);
                json.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptSHA256(json);
                requestBody = json.toString();

                if (TextUtils.isEmpty(requestBody)) {
                    listener.onFail(
                            BranelinSDKError.newBuilder(10045)
                                    .message("validateVivoPayReceiptNetworkError")
                                    .cause(new Exception("requestBody is null"))
                                    .domain("SDKErrorDomainSDKClient")
                                    .build());
                }
            } catch (Exception e) {
                listener.onFail(
                        BranelinSDKError.newBuilder(10045)
                                .message("validateVivoPayReceiptNetworkError")
                                .cause(e)
                                .domain("SDKErrorDomainSDKClient")
                                .build());
            }
        }
        return requestBody;
    }

    /**
     * Only code 1022 on a non-null status counts. ReceiptResponseHandler uses this to choose
     * between a delayed resend and a failure.
     */
    final boolean isRetryCode(ResultStatus status) {
        if (status != null && status.getCode() == 1022) {
            return true;
        }
        return false;
    }
}
