/*
 * Builds a signed body around a receipt, sends it to the payment service and parses the reply's
 * subscription object. querySubscription signs the body with buildReceiptBody and sends it through
 * RequestParams.executeWithRetry with a fixed 5 * 1000 delay. Each outcome becomes one callback
 * call. A usable reply needs a successful HTTP code, a status accepted by RequestParams.isSuccess
 * and a subscription object inside the data.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.QuerySubscriptionApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONObject;

/**
 * Queries the subscription behind a receipt and hands it back as a BranelinSDKSubscriptionItem.
 */
public class SubscriptionQuery {

    /**
     * Both methods are called directly on the thread that handles the response, with no switch to
     * the main thread.
     */
    public interface SubscriptionCallback {
        void onSuccess(BranelinSDKSubscriptionItem item);

        void onFail(BranelinSDKError error);
    }

    /**
     * receipt is placed in the body as given, and callback may be null.
     */
    public void querySubscription(final SubscriptionCallback callback, final String receipt) {
        String requestBody = null;
        // The body is built only when a callback exists, so with a null callback requestBody is
        // still null when the request is created below.
        if (callback != null) {
            try {
                requestBody = buildReceiptBody(receipt);
                if (TextUtils.isEmpty(requestBody)) {
                    // An empty body or a build exception both fail with a client-domain 10029 and
                    // return before any request is made.
                    callback.onFail(BranelinSDKError.newBuilder(10029)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError").setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                callback.onFail(BranelinSDKError.newBuilder(10029)
                        .setClientMessage("purchaseGetPaymentMethodsNetworkError").setCause(e).setDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }
        // Unlike the other commands here, this uses payService and passes 3 instead of 1 as the
        // last argument to executeWithRetry.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.payService().create(QuerySubscriptionApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new RequestParams.RetryCallback<ApiResult>() {

                    @Override
                    public long nextDelay(int httpStatusCode) {
                        // 重试策略默认 5秒
                        return 5 * 1000;
                    }

                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (response.isSuccessful()) {
                            // Both the HTTP code and the ApiResult status must pass before the
                            // data is parsed.
                            if (RequestParams.isSuccess(response.body().getStatus())) {
                                if (callback != null) {
                                    try {
                                        final JSONObject jsonObject = new JSONObject(response.body().getData());
                                        // getJSONObject throws when subscription is missing or not
                                        // an object. Such a reply, like unparsable data, therefore
                                        // becomes the parse error below rather than a null item.
                                        final JSONObject subscription = jsonObject.getJSONObject("subscription");
                                        BranelinSDKSubscriptionItem item = new BranelinSDKSubscriptionItem(subscription);
                                        callback.onSuccess(item);
                                    } catch (Exception e) {
                                        // The parse error carries the HTTP code and body text; the
                                        // caught exception is not attached.
                                        callback.onFail(BranelinSDKError.newBuilder(10014)
                                                .setClientMessage("querySubscriptionByReceiptParseJsonError").setExtraCode(response.code()).setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    // A rejected status keeps 10014 but uses the network-error
                                    // message. It copies only the HTTP code and body text, not the
                                    // status code itself.
                                    callback.onFail(BranelinSDKError.newBuilder(10014)
                                            .setClientMessage("querySubscriptionByReceiptNetworkError").setExtraCode(response.code()).setDomainMessage(response.body() != null ? response.body().toString() : "")
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // An HTTP-level failure becomes 10013 with the HTTP code.
                                callback.onFail(BranelinSDKError.newBuilder(10013)
                                        .setClientMessage("querySubscriptionByReceiptNetworkError").setExtraCode(response.code()).setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        // No response arrived; the throwable becomes the cause of 10012.
                        t.printStackTrace();
                        if (callback != null) {
                            callback.onFail(BranelinSDKError.newBuilder(10012)
                                    .setClientMessage("querySubscriptionByReceiptNetworkError").setCause(t).setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attemptIndex) {
                    }
                }, 3);
    }

    private String buildReceiptBody(String receipt) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("receipt", receipt);
        // Seconds by integer division: 12,345 ms becomes 12.
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        // Every body built here declares GOOGLE_PLAY_BILLING, whatever the receipt holds.
        jsonObject.put("payment_method", "GOOGLE_PLAY_BILLING");

        // Signing runs after all three fields are set, so a field added later would be put after
        // encryptSHA256 has seen the object.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }

}
