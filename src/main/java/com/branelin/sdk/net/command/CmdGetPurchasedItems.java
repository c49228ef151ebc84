/*
 * Fetches a character's purchased items and subscriptions from the pay service. The request body
 * holds character_id and a timestamp in seconds, and is passed through WebUtil.encryptSHA256
 * before it is sent. RequestParams.executeWithRetry sends it with the shared headers and reports
 * the outcome through one anonymous RetryCallback. That callback turns the reply into either an
 * error or two item lists. Errors use code 10031 when the body can't be built, 100009 for a
 * non-2xx reply, 100008 for a refused status or bad data, and 100010 for a transport failure.
 */
package com.branelin.sdk.net.command;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.GetPurchasedItemsApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the character's purchased consumables and subscriptions in one request. Success calls
 * onConsumableSuccess and then onSubscriptionSuccess, on the request's thread. A server refusal
 * keeps the server's state code as the domain code (5006 makes polling wait for the next login).
 */
public class CmdGetPurchasedItems {

    /**
     * Within onResponse, a request ends either in one onFail or in onConsumableSuccess followed by
     * onSubscriptionSuccess. Either success list can be empty.
     */
    public interface PurchasedItemsCallback {
        void onConsumableSuccess(List<BranelinSDKPurchasedItem> list);

        void onSubscriptionSuccess(List<BranelinSDKSubscriptionItem> list);

        void onFail(BranelinSDKError error);
    }

    public void requestItems(String characterID, final PurchasedItemsCallback callback) {
        String requestBody;
        try {
            JSONObject json = new JSONObject();
            json.put("character_id", characterID);
            // Milliseconds are cut down to whole seconds by integer division, so 1234567 ms
            // becomes 1234.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            // This runs after both fields are in place and before serialising, because the body is
            // read from json afterwards.
            WebUtil.encryptSHA256(json);
            requestBody = json.toString();
        } catch (Exception e) {
            // A failure here is reported in the client domain and no request is sent.
            callback.onFail(BranelinSDKError.newBuilder(10031)
                    .setClientMessage("purchaseGetPurchasedItemsNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // The headers map is taken from HeaderManager now, when the Call is built, not when it is
        // sent or retried.
        Call<ApiResult> call = ApiHostManager.payService().create(GetPurchasedItemsApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestBody);
        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryTimes) {
                // Failed attempts are only logged, and the caller's callback hears nothing about
                // them.
                LogUtil.e("getPurchasedItems attempt failed: " + t);
            }

            @Override
            public long nextDelay(int retryTimes) {
                // Every retry uses the same delay, whatever retryTimes is, so the wait does not
                // grow.
                return 5000;
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                // Call leaves body null on a non-2xx reply, so this check must come before any
                // body() use. The HTTP status becomes the domain code and the raw error text
                // becomes the domain message.
                if (!response.isSuccessful()) {
                    callback.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("purchaseGetPurchasedItemsNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.errorBody())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                // The reply is 2xx, but the server's own status is not a success. A missing status
                // gives -1 and an empty message.
                if (!RequestParams.isSuccess(response.body().getStatus())) {
                    callback.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("purchaseGetPurchasedItemsNetworkError")
                            .setDomainCode(response.body().getStatus() == null ? -1 : response.body().getStatus().getCode())
                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMessage())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                List<BranelinSDKPurchasedItem> items = new ArrayList<>();
                List<BranelinSDKSubscriptionItem> subscriptions = new ArrayList<>();
                try {
                    // Any exception from reading the data text or from building an item lands in
                    // the catch below. In that case no partial list is delivered.
                    JSONObject data = new JSONObject(response.body().getData());
                    // A missing "items" key, or one that isn't an array, gives an empty list
                    // rather than an error. The same holds for "subscriptions" below.
                    JSONArray itemArray = data.optJSONArray("items");
                    for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
                        // getJSONObject throws when an element is not an object, and that fails
                        // the whole reply.
                        items.add(new BranelinSDKPurchasedItem(itemArray.getJSONObject(i)));
                    }
                    JSONArray subscriptionArray = data.optJSONArray("subscriptions");
                    for (int i = 0; subscriptionArray != null && i < subscriptionArray.length(); i++) {
                        subscriptions.add(new BranelinSDKSubscriptionItem(subscriptionArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    callback.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("purchaseGetPurchasedItemsParseJsonError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                // The lists go out only after both arrays have parsed, with consumables first.
                // Both calls run on the thread that delivered the response.
                callback.onConsumableSuccess(items);
                callback.onSubscriptionSuccess(subscriptions);
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // This is reached when the request produced no HTTP reply at all; the cause is
                // kept as the exception.
                callback.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("purchaseGetPurchasedItemsNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }
        }, 1);
    }
}
