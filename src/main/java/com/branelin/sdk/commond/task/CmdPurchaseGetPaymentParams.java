/*
 * Requests order parameters from the pay service for one game order and hands them to a
 * PaymentParamsListener. The result is a BranelinSDKPaymentParams, or a vendor subclass chosen by
 * the distributor string given at construction. getPaymentParams first builds a JSON body with
 * getRequestBodyString and fails fast with client-side error 10030 if that goes wrong; otherwise
 * it sends the body through RequestParams.executeWithRetry. When the body status is not a success,
 * five server codes show a ChargeTipPopup on the stored Activity and report failure only after the
 * popup is dismissed. Other failures go straight to onFail with 100008, 100009 or 100010,
 * depending on where they occurred.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.ResultStatus;
import com.branelin.sdk.network.api.GetPaymentParamsApi;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.ChargeTipPopup;
import com.branelin.sdk.purchase.oppo.OppoPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;
import com.branelin.sdk.purchase.wechat.WeChatPaymentParams;
import com.branelin.sdk.special_popup.BasePopup;

import org.json.JSONObject;

public class CmdPurchaseGetPaymentParams {

    public interface PaymentParamsListener {
        /**
         * 获取下单参数成功
         */
        void onSucceed(BranelinSDKPaymentParams paymentParams);

        /**
         * 获取下单参数失败
         */
        void onFail(BranelinSDKError error);
    }


    /**
     * Set by each getPaymentParams call and read only later, when a limit popup is shown. A second
     * call on the same instance before the first response arrives therefore makes that popup use
     * the newer Activity.
     */
    private Activity mActivity;
    /**
     * With the default empty value the switch takes the default branch and builds a plain
     * BranelinSDKPaymentParams.
     */
    private String distributor = "";

    public CmdPurchaseGetPaymentParams() {
    }

    /**
     * A null distributor makes the string switch throw NullPointerException. The catch around that
     * switch reports it as purchaseGetPaymentParamsParseJsonError, after the server has already
     * answered.
     */
    public CmdPurchaseGetPaymentParams(String distributor) {
        this.distributor = distributor;
    }


    /**
     * 获取下单参数
     *
     * @param activity
     * @param mCmdPaymentParamsListener
     * @param gameOrderId
     * @param paymentMethodPayload
     * @param price                     //价格
     * @param currency                  //货币代码
     * @param region                    //地区代码
     */
    public void getPaymentParams(final Activity activity, final PaymentParamsListener mCmdPaymentParamsListener, final String gameOrderId, final String paymentMethodPayload, final String price, final String currency, final String region) {
        this.mActivity = activity;
        String requestBody = null;
        // The body is built only when a listener is present; with a null listener requestBody
        // stays null, and that null is what the request carries.
        if (mCmdPaymentParamsListener != null) {
            try {
                requestBody = getRequestBodyString(gameOrderId, paymentMethodPayload, price, currency, region);
                if (TextUtils.isEmpty(requestBody)) {
                    // Client-side failures use 10030 in the SDKErrorDomainSDKClient domain and
                    // return before any network call is made.
                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                    return;
                }
            } catch (Exception e) {
                // Any exception thrown while building the body, including from
                // WebUtil.encryptSHA256, ends up here with the same code as an empty body.
                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(10030)
                        .setClientMessage("purchaseGetPaymentParamsNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }

        }

        final String finalRequestBody = requestBody;
        // The body travels as a pre-serialized string alongside the shared headers. The call is
        // only prepared here; executeWithRetry runs it.
        Call<ApiResult> m = ApiHostManager.payService().create(GetPaymentParamsApi.class).request(HeaderManager.getInstance().getHeadersMap(), finalRequestBody);

        // executeWithRetry drives every callback below, and only onResponse and onFailure reach
        // the listener.
        RequestParams.getInstance().executeWithRetry(m, new RequestParams.RetryCallback<ApiResult>() {

            // Nothing is logged or reported for an individual failed attempt.
            @Override
            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryCount) {
            }

            @Override
            public void onResponse(Call<ApiResult> call, final Response2<ApiResult> response) {
                if (response.isSuccessful()) {
                    // Passing isSuccessful is not enough: the body's own status must also pass
                    // RequestParams.isSuccess before data is parsed.
                    if (RequestParams.isSuccess(response.body().getStatus())) {


                        if (mCmdPaymentParamsListener != null) {


                            try {
                                // The data string is parsed once, and the same JSONObject is
                                // handed to whichever class the switch picks.
                                JSONObject jsonObject = new JSONObject(response.body().getData());

                                BranelinSDKPaymentParams paymentParams;

                                // Matching is exact and case-sensitive: only "OPPO", "VIVO" and
                                // "WECHAT" pick a vendor subclass, and any other value gets the base
                                // class.
                                switch (distributor) {
                                    case "OPPO":
                                        paymentParams = new OppoPaymentParams(jsonObject);
                                        break;
                                    case "VIVO":
                                        paymentParams = new VivoPaymentParams(jsonObject);
                                        break;
                                    case "WECHAT":
                                        paymentParams = new WeChatPaymentParams(jsonObject);
                                        break;
                                    default:
                                        paymentParams = new BranelinSDKPaymentParams(jsonObject);
                                        break;
                                }
                                // onSucceed sits inside the try, so it is reached only when both
                                // the JSON parse and the chosen constructor finish without
                                // throwing.
                                mCmdPaymentParamsListener.onSucceed(paymentParams);
                            } catch (Exception e) {
                                // A parse failure, a throwing constructor or a null distributor
                                // all arrive here as 100008, with the exception attached and no
                                // domain code.
                                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008)
                                        .setClientMessage("purchaseGetPaymentParamsParseJsonError")
                                        .setException(e)
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }

                    } else {

                        // A missing status object maps to -1 in both switches; -1 matches no case
                        // and takes the default branch.
                        ResultStatus state = response.body().getStatus();
                        //根据特殊code 给出提示
                        switch (state == null ? -1 : state.getCode()) {
                            case 5205://8周岁以下的用户暂不提供充值服务
                            case 5208://单笔充值限额不足
                            case 5206://单次充值不足
                            case 5209://当月充值上限不足（当月累计充值不足）
                            case 5207://当月充值不足(当月累计充值不足)
                                String tip = null;
                                // The inner switch maps those codes to three messages. 5205 gets
                                // the under-eight notice, 5206 and 5208 the single-purchase cap,
                                // and 5207 and 5209 the monthly cap; a status of 5208, for
                                // example, shows the single-purchase-cap tip.
                                switch (state == null ? -1 : state.getCode()) {
                                    //8周岁以下的用户暂不提供充值服务
                                    case 5205:
                                        tip = "购买失败，8周岁以下的用户暂不提供充值服务";
                                        break;
                                    //单笔充值限额不足
                                    case 5206:
                                    case 5208:
                                        tip = "购买失败，您已达到单次充值上限";
                                        break;
                                    //当月充值不足
                                    case 5207:
                                    case 5209:
                                        tip = "购买失败，您已达到当月充值上限";
                                        break;
                                }

                                if (tip != null) {
                                    // The failure is deferred to the popup's dismiss listener, so
                                    // onFail fires only once the user closes the popup. The error
                                    // built there reads the same captured response and matches the
                                    // non-popup error.
                                    ChargeTipPopup popup = new ChargeTipPopup(mActivity, new BasePopup.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (mCmdPaymentParamsListener != null) {
                                                mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008)
                                                        .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                                        .setDomainCode(response.body().getStatus().getCode())
                                                        .setDomainMessage(response.body().getStatus().getMessage())
                                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        }
                                    });
                                    // updateTip runs before show, so the popup opens with the
                                    // message chosen above.
                                    popup.updateTip(tip);
                                    popup.show();
                                } else {
                                    //一般错误
                                    if (mCmdPaymentParamsListener != null) {
                                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                                .setDomainCode(response.body().getStatus().getCode())
                                                .setDomainMessage(response.body().getStatus().getMessage())
                                                .setErrorDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                }
                                // Without this break, control would fall through into the default
                                // branch and report a second, immediate onFail.
                                break;
                            default:
                                //一般错误
                                if (mCmdPaymentParamsListener != null) {
                                    // Every other server code is reported at once under 100008,
                                    // with the server's status code and message.
                                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                            .setDomainCode(response.body().getStatus().getCode())
                                            .setDomainMessage(response.body().getStatus().getMessage())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                                break;
                        }


                    }
                } else {
                    if (mCmdPaymentParamsListener != null) {
                        // A response that fails isSuccessful gets 100009, with the HTTP code and
                        // the body's toString, or "" when there is no body.
                        mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("purchaseGetPaymentParamsNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage((response.body() == null ? "" : response.body().toString()))
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                // The Throwable is printed and then wrapped in a 100010 error for the listener.
                t.printStackTrace();
                if (mCmdPaymentParamsListener != null) {
                    mCmdPaymentParamsListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("purchaseGetPaymentParamsNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public long nextDelay(int retryCount) {
                // Retries are spaced 5000 ms (5 s) apart. The trailing 3 is handed to executeWithRetry
                // alongside this delay.
                return 5000;
            }
        },3);
    }


    /**
     * Builds {"game_order_id", "payment_method_payload",
     * "store_info":{"price","currency","region"}, "timestamp"} and returns it as a string; price,
     * currency and region stay strings exactly as given.
     */
    private String getRequestBodyString(String gameOrderId, String paymentMethodPayload, String price, String currency, String region) throws Exception {

        JSONObject jsonObject = new JSONObject();
        // org.json's put with a null value removes the key, so a null argument here or in
        // store_info leaves that field out of the body rather than sending null.
        jsonObject.put("game_order_id", gameOrderId);
        jsonObject.put("payment_method_payload", paymentMethodPayload);

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("price", price);
        jsonObject2.put("currency", currency);
        jsonObject2.put("region", region);
        jsonObject.put("store_info", jsonObject2);

        // The timestamp is in whole seconds because integer division drops the milliseconds; for
        // example, 12,345,999 ms becomes 12,345.
        jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        // WebUtil.encryptSHA256 receives the object after every field, timestamp included, has
        // been put, and before toString. Whatever it changes in jsonObject is therefore part of
        // the returned string, and a field added after this call would not be seen by it.
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject.toString();
    }


}
