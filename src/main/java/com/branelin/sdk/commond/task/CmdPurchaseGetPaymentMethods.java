package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.GetPaymentMethodsApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;

import org.json.JSONObject;

/**
 * Creates the SDK order for one purchase and asks which payment methods it may use. A failure to
 * reach the server carries the client message purchaseGetPaymentMethodsNetworkError (the list
 * screen offers a retry for it); a refusal by the server or an unreadable reply carries another
 * one. The listener is called on the main thread.
 */
public class CmdPurchaseGetPaymentMethods {

    private GetPaymentMethodsListener listener;

    public interface GetPaymentMethodsListener {
        void onSucceed(String sdkOrderId, BranelinSDKPaymentConfig config);

        void onFail(BranelinSDKError error);
    }

    public void getPaymentMethods(GetPaymentMethodsListener listener, String sdkOrderId, String cpOrderId, String itemId,
                                  long price, String currency, int type, String characterName, String characterID,
                                  String serverID, String serverName, String cpExtraData, String level, int totalLoginCount) {
        this.listener = listener;
        String requestBody;
        try {
            JSONObject json = new JSONObject();
            json.put("game_order_id", sdkOrderId);
            json.put("cp_order_id", cpOrderId);
            json.put("item_id", itemId);
            json.put("price", price);
            json.put("currency", currency);
            json.put("item_type", type);
            json.put("character_name", characterName);
            json.put("character_id", characterID);
            json.put("server_id", serverID);
            json.put("server_name", serverName);
            json.put("cp_extra_data", cpExtraData);
            json.put("level", level);
            json.put("total_login_count", totalLoginCount);
            json.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(json);
            requestBody = json.toString();
        } catch (Exception e) {
            fail(BranelinSDKError.newBuilder(10029)
                    .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        Call<ApiResult> call = ApiHostManager.payService().create(GetPaymentMethodsApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), requestBody);
        RequestParams.getInstance().executeWithRetry(call, new RequestParams.RetryCallback<ApiResult>() {
            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryTimes) {
                LogUtil.e("getPaymentMethods attempt failed: " + t);
            }

            @Override
            public long nextDelay(int retryTimes) {
                return 5000;
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                if (!response.isSuccessful()) {
                    fail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.errorBody())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                if (!RequestParams.isSuccess(response.body().getStatus())) {
                    fail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("purchaseGetPaymentMethodsServerError")
                            .setDomainCode(response.body().getStatus() == null ? -1 : response.body().getStatus().getCode())
                            .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMessage())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                String orderId;
                BranelinSDKPaymentConfig config;
                try {
                    JSONObject data = new JSONObject(response.body().getData());
                    orderId = data.getString("game_order_id");
                    config = new BranelinSDKPaymentConfig(data);
                } catch (Exception e) {
                    fail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("purchaseGetPaymentMethodsParseJsonError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                    return;
                }
                succeed(orderId, config);
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                fail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("purchaseGetPaymentMethodsNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }
        }, 3);
    }

    private void succeed(final String sdkOrderId, final BranelinSDKPaymentConfig config) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSucceed(sdkOrderId, config);
            }
        });
    }

    private void fail(final BranelinSDKError error) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onFail(error);
            }
        });
    }
}
