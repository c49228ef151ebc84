/*
 * Reports a game order as consumed to the pay service. startConsume stores the callback in
 * listener, which buildRequestBody and ConsumeResponseHandler both read. submitConsume then builds
 * a JSON body and sends it through RequestParams.executeWithRetry, with a ConsumeResponseHandler
 * as the callback. A 1022 status counts as a resend signal: ConsumeRetryTask calls submitConsume
 * again later with the same order id.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ConsumeApi;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import org.json.JSONObject;

public class ConsumeCmd {

    public interface ConsumeCallback {
        void onConsumed();
        void onFail(BranelinSDKError error);
    }

    ConsumeCallback listener;

    /**
     * buildRequestBody returns a blank body when listener is null or building failed, and the
     * method ends here without a request. In the failure case the listener has already been told.
     * Integer.MAX_VALUE is passed as the limit argument of executeWithRetry.
     */
    final void submitConsume(String gameOrderId) {
        String requestBody = buildRequestBody(gameOrderId);
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        RequestParams.getInstance().executeWithRetry(
                ApiHostManager.payService().create(ConsumeApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new ConsumeResponseHandler(this, gameOrderId),
                Integer.MAX_VALUE
        );
    }
    public void startConsume(String gameOrderId, ConsumeCallback callback) {
        // listener is a plain field, so the callback stored last is the one every pending reply
        // and resend for this instance reports to.
        this.listener = callback;
        submitConsume(gameOrderId);
    }
    /**
     * Returns null without calling anything when no listener is set. The timestamp is in whole
     * seconds, for example 12,345 ms gives 12. The JSON goes through WebUtil.encryptSHA256 before
     * it is serialized. An empty result or any exception is reported to the listener as 10032 in
     * SDKErrorDomainSDKClient.
     */
    private String buildRequestBody(String gameOrderId) {
        String requestBody = null;
        if (listener != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("game_order_id", gameOrderId);
                json.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptSHA256(json);
                requestBody = json.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    listener.onFail(
                            BranelinSDKError.newBuilder(10032)
                                    .message("consumePurchasedNetworkError")
                                    .cause(new Exception("requestBody is null"))
                                    .domain("SDKErrorDomainSDKClient")
                                    .build());
                }
            } catch (Exception e) {
                listener.onFail(
                        BranelinSDKError.newBuilder(10032)
                                .message("consumePurchasedNetworkError")
                                .cause(e)
                                .domain("SDKErrorDomainSDKClient")
                                .build());
            }
        }
        return requestBody;
    }
    /**
     * Only code 1022 on a non-null status counts. ConsumeResponseHandler asks this after a
     * non-success status to choose between a delayed resend and reporting failure.
     */
    final boolean isRetryCode(ResultStatus status) {
        if (status != null && status.getCode() == 1022) {
            return true;
        }
        return false;
    }
}
