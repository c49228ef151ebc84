/*
 * Runs one Alipay purchase inside a host activity and checks the resulting receipt with the
 * server. On create it either retries a receipt saved in preferences, or fetches payment
 * parameters, runs Alipay's payV2 on a background thread and posts the result map to a main-looper
 * handler. A 9000 status leads to server validation by trade number and payment id, while failures
 * and cancels reach the listener as numeric codes. A receipt that fails validation is saved under
 * ALI_PAY_VALIDATE_KEY so a later run can retry it, and a successful validation removes it.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.command.AliPayReceiptVerifier;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WeChatPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝V2版支付SDK
 */
public class AliNativePayment implements PaymentAction {

    /**
     * Order data for this purchase, the source of order id, payload, price, currency, region and
     * item id.
     */
    private BranelinPayInfo info;
    /**
     * Set in onActivityCreate. It must be set before any params fetch, Alipay call or preference
     * access, since all of them use it.
     */
    private Activity activity;
    private PaymentUIAction uiAction;
    /**
     * True for the startup receipt check: then no new payment is started, and the screen closes
     * after the check either way.
     */
    private boolean isFromInit;
    /**
     * Receives the numeric result codes: 101 when the params fetch failed, 102 for other Alipay
     * statuses, 103 when validation failed, 104 when validated and 105 when canceled.
     */
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Filled from the fetched params and sent with the trade number to validation; it is null
     * until onPaymentParamsFetch succeeds.
     */
    private String paymentId;

    /**
     * Preference key that holds one pending receipt as the trade number and payment id joined by a
     * single space.
     */
    public static final String ALI_PAY_VALIDATE_KEY = "ali_pay_validate_key";
    /**
     * Message.what value for the payV2 result; the handler ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    AliNativePayment(BranelinPayInfo info, PaymentUIAction uiAction, boolean isFromInit,
                     BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    /**
     * The Handler is bound to the main looper, since the init check is built on the thread of the
     * login reply. This is where the blocking payV2 result from buyInventory comes back.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    final Map<String, String> rawResult = (Map<String, String>) msg.obj;
                    // A null map skips all reporting, but the screen still closes below.
                    if (rawResult != null) {
                        LogUtil.d("ali pay result:" + rawResult);
                        String result = rawResult.get("result");
                        String resultStatus = rawResult.get("resultStatus");
                        BranelinSDKEvents.logSDKInfo("AliPayPurchaseFinished", new HashMap<String, String>() {
                            {
                                put("sdkOrderID", info.getSdkOrderId());
                                put("payResult", rawResult.toString());
                            }
                        }, new BranelinSDKModuleInfo("sdk", "purchase"));

                        // Only 9000 leads to validation. The trade number comes from
                        // result.alipay_trade_app_pay_response.trade_no, so
                        // {"alipay_trade_app_pay_response":{"trade_no":"T1"}} validates T1 with
                        // the current paymentId.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                JSONObject jsonObject = (JSONObject) resultJson.get("alipay_trade_app_pay_response");
                                String tradeNo = jsonObject.getString("trade_no");
                                LogUtil.d("支付宝订单号：" + tradeNo);
                                validateAliPayReceipt(tradeNo, paymentId);
                            } catch (JSONException e) {
                                // A malformed result is only logged, and no listener callback is
                                // made for it.
                                LogUtil.e(e);
                            }
                            LogUtil.d("支付宝支付结束");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            listener.onFail(105, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                        } else {
                            LogUtil.e("支付宝支付失败：" + resultStatus + "  " + resultStatus);
                            listener.onFail(102, null);
                        }
                    }
                    // Runs for every SDK_PAY_FLAG message whatever the status, including right
                    // after validation has been requested.
                    uiAction.exit();
                    break;
                }
                default:
                    break;
            }
        };
    };


    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        this.activity = activity;

        // Both keys are read first, and a pending Alipay receipt is checked in preference to a
        // pending WeChat one.
        String key = PreferencesUtil.getString(activity, ALI_PAY_VALIDATE_KEY);
        String weChatKey = PreferencesUtil.getString(activity, "we_chat_pay_validate_key");

        if (isFromInit) {
            if (!StringUtil.isBlank(key)) {
                // The stored value "T1 P1" splits into tradeNo T1 and paymentId P1.
                String[] keys = key.split(" ");
                LogUtil.d("初始化，校验先前的支付宝票据——tradeNo:" + keys[0] + " paymentId:" + keys[1]);
                validateAliPayReceipt(keys[0], keys[1]);
            } else {
                // Nothing to check at startup, so the screen closes at once.
                LogUtil.d("AliNativePayment---无票据退出");
                uiAction.exit();
            }
        } else {
            if (!StringUtil.isBlank(key)) {
                String[] keys = key.split(" ");
                LogUtil.d("支付中，校验先前的支付宝票据——tradeNo:" + keys[0] + " paymentId:" + keys[1]);
                validateAliPayReceipt(keys[0], keys[1]);
            } else if (!StringUtil.isBlank(weChatKey)) {
                LogUtil.d("支付中，校验先前的微信票据—— paymentId:" + weChatKey);
                // The WeChat check reporting 104 means its receipt was validated, which resets the
                // poll interval and fetches params; 103 closes the screen.
                WeChatPayActivity.start(activity, null, true, new BasePayManager.OnPayResultInternalListener() {
                    @Override
                    public void onSuccess(int code) {
                        if (code == 104) {
                            LogUtil.d("校验先前的微信票据，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            SDKPurchaseDelegate.getInstance().resetPollInterval();
                            onPaymentParamsFetch();
                        }
                    }

                    @Override
                    public void onFail(int code, BranelinSDKError error) {
                        if (code == 103) {
                            uiAction.exit();
                        }
                    }
                });
            }

            // In the non-init path a new payment always starts here, even when the check of a
            // pending receipt has just been requested above.
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks the server for payment params for this order. On success it stores paymentId before
     * launching Alipay with the returned order string; on failure it reports 101 and closes the
     * screen.
     */
    @Override
    public void onPaymentParamsFetch() {

        (new CmdPurchaseGetPaymentParams()).getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            public void onSucceed(BranelinSDKPaymentParams params) {
                paymentId = params.getPaymentId();
                buyInventory(params.getOrderInfo());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            public void onFail(BranelinSDKError error) {
                listener.onFail(101, error);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(),
                info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * Verifies a receipt with the server. Success removes the saved key and reports 104, while
     * failure reports 103 and saves the pair again so a later launch retries it.
     */
    private void validateAliPayReceipt(final String tradeNo, final String paymentId) {
        LogUtil.d("开始验证" + tradeNo + "  " + paymentId);
        (new AliPayReceiptVerifier()).verify(new AliPayReceiptVerifier.VerifyListener() {
            @Override
            public void onSuccess() {
                PreferencesUtil.removeKey(activity, ALI_PAY_VALIDATE_KEY);
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, String>() {
                    {
                        // info may be null here, so an empty item id is logged in that case.
                        put("itemID", info != null ? info.getItemId() : "");
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                listener.onSuccess(104);
                if (isFromInit) {
                    uiAction.exit();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, String>() {
                    {
                        put("itemID", info != null ? info.getItemId() : "");
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                listener.onFail(103, error);
                // Overwrites any earlier pending receipt, so only one is kept at a time.
                PreferencesUtil.putString(activity, ALI_PAY_VALIDATE_KEY, tradeNo + " " + paymentId);
                uiAction.exit();
            }
        }, tradeNo, paymentId);
    }

    private void buyInventory(final String orderInfo) {
        // payV2 blocks until Alipay finishes, so it runs off the main thread and hands its result
        // to mHandler.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("发起支付宝支付");
                PayTask alipay = new PayTask(activity);
                // The true argument lets Alipay show its own loading indicator while it pays.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }
}
