/*
 * Fetches the purchasable item catalog from the pay service and hands it to a
 * CmdGetCatalogListener as a list of BranelinSDKPaymentItemDetails. getCatalog prepares a call
 * that carries only the shared request headers and runs it through RequestParams.executeWithRetry.
 * The anonymous RetryCallback then sorts each outcome: on success the body's data string is parsed
 * into an "items" array, and every other outcome becomes a BranelinSDKError. Error codes split by
 * stage: 100008 for a non-success body status or a parse problem, 100009 when
 * response.isSuccessful() is false, and 100010 when onFailure fires. The listener may be null, in
 * which case results are at most logged and nothing is reported.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.api.GetCatalogApi;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmdPurchaseGetCatalog {


    /**
     * onSucceed is only called with a non-empty list. Every other outcome arrives as onFail with a
     * BranelinSDKError.
     */
    public interface CmdGetCatalogListener {
        /**
         * 获取商品列表成功
         */
        void onSucceed(List<BranelinSDKPaymentItemDetails> catalogItems);

        /**
         * 获取商品列表失败
         */
        void onFail(BranelinSDKError error);
    }



    /**
     * 获取商品列表
     */
    public void getCatalog(final CmdGetCatalogListener mCmdCatalogListener) {


        // The call is built fresh on each getCatalog invocation from the current HeaderManager
        // headers, so header changes made before calling take effect. It is only prepared here;
        // executeWithRetry below runs it.
        Call<ApiResult> m = ApiHostManager.payService().create(GetCatalogApi.class).request(HeaderManager.getInstance().getHeadersMap());

        // nextDelay asks for 5000 ms between attempts. The trailing 1 is handed to executeWithRetry
        // with it; the payment-params request passes 3 here.
        RequestParams.getInstance().executeWithRetry(m, new RequestParams.RetryCallback<ApiResult>() {

            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryCount) {
                // Logs each failed attempt and nothing more; the listener hears of transport
                // failures only through onFailure.
                LogUtil.e("purchase", CmdPurchaseGetCatalog.class.getSimpleName() + "---" + "onRetryFailure");
            }

            @Override
            public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {


                // Success is checked at two levels: first the HTTP-level isSuccessful, then the
                // server's own status object inside the body through RequestParams.isSuccess. Each
                // level that fails gets its own error code below.
                if (response.isSuccessful()) {
                    if (RequestParams.isSuccess(response.body().getStatus())) {
                        LogUtil.i("获取商品列表结果:" + response.body().getData());


                        // With no listener the data is logged but never parsed, so no parse error
                        // is raised either.
                        if (mCmdCatalogListener != null) {

                            try {
                                // The data field is itself a JSON string that must hold an object
                                // with an "items" array; for example {"items":[{...},{...}]}
                                // yields a two-element list.
                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                // org.json's getJSONArray throws instead of returning null when
                                // "items" is missing or not an array. Those cases land in the
                                // outer catch as purchaseGetCatalogParseJsonError, and the else
                                // branch below is taken for an empty array.
                                JSONArray jsonArray = jsonObject.getJSONArray("items");
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    try {
                                        List<BranelinSDKPaymentItemDetails> data = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Elements are converted in order. If getJSONObject or
                                            // any element's constructor throws, the whole list is
                                            // discarded and the inner catch reports
                                            // purchaseGetCatalogParseItemsError, so a partial
                                            // catalog is never delivered.
                                            data.add(new BranelinSDKPaymentItemDetails(jsonArray.getJSONObject(i)));
                                        }

                                        if (data.size() > 0) {
                                            mCmdCatalogListener.onSucceed(data);
                                        } else {
                                            //无商品列表
                                            mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                                    .setClientMessage("purchaseGetCatalogResultListIsEmptyError")
                                                    .setDomainCode(response.code())
                                                    .setDomainMessage((response.body() == null ? "" : response.body().toString()))
                                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                                    .build());

                                        }
                                    } catch (Exception e) {
                                        // Item-level failures carry the exception but no domain
                                        // code or message, unlike the empty-list errors, which
                                        // record response.code() and the body text.
                                        mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("purchaseGetCatalogParseItemsError")
                                                .setException(e)
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }


                                } else {
                                    //无商品列表
                                    mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("purchaseGetCatalogItemsIsNullError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage((response.body() == null ? "" : response.body().toString()))
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            } catch (Exception e) {
                                // Reached when the data string is not valid JSON or holds no
                                // "items" array; the error carries the thrown exception.
                                mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("purchaseGetCatalogParseJsonError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }

                        }


                    } else {

                        if (mCmdCatalogListener != null) {
                            // The server answered, but its status was not a success. The server's
                            // own status code and message pass through as domain code and message,
                            // still under 100008.
                            mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("purchaseGetCatalogNetworkError")
                                    .setDomainCode(response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus().getMessage())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {

                    if (mCmdCatalogListener != null) {
                        // A response that fails isSuccessful gets 100009, with the HTTP code and
                        // the body's toString, or an empty message when there is no body.
                        mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("purchaseGetCatalogNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage((response.body() == null ? "" : response.body().toString()))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // Only the stack trace is printed here; the listener receives the Throwable inside
                // a 100010 error.
                t.printStackTrace();
                if (mCmdCatalogListener != null) {
                    mCmdCatalogListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("purchaseGetCatalogNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long nextDelay(int retryCount) {
                // retryCount is ignored, so every retry waits the same five seconds.
                return 5000;
            }
        },1);


    }

}
