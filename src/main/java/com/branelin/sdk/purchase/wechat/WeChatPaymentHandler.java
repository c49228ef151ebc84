/*
 * One instance serves one WeChatPayActivity. Once a result is known, it reports a code to the
 * result listener and then calls finishListener.onFinish. The codes are 101 fetch failed, 102 not
 * sent or failed in WeChat, 103 server check failed, 104 checked and 105 cancelled. Only the
 * isFromInit path with no kept id finishes without a report. onActivityCreate must run first,
 * because it stores the activity that the fetch, the WeChat API and the preferences use.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.WeChatReceiptVerifier;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Runs one WeChat payment: it fetches the prepaid order, sends WeChat the pay request and, when
 * WeChat answers paid (through the app's wxapi.WXPayEntryActivity), checks the payment with the
 * server. A payment whose check fails keeps its payment id under WE_CHAT_PAY_VALIDATE_KEY, to be
 * checked again (isFromInit) before a later payment.
 */
public class WeChatPaymentHandler implements PayLifecycleHandler, IWXAPIEventHandler {

    public static final String WE_CHAT_PAY_VALIDATE_KEY = "we_chat_pay_validate_key";

    /**
     * The payment waiting for WeChat's answer; WeChat answers through an activity of its own.
     */
    private static WeChatPaymentHandler waitingPayment;

    private BranelinPayInfo payInfo;
    private boolean isFromInit;
    private Activity activity;
    private PayFinishListener finishListener;
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * Created only in sendPayRequest, before waitingPayment is set, so handleIntent never finds a
     * waiting handler without one.
     */
    private IWXAPI api;
    /**
     * Payment id from the fetched params, checked after WeChat reports success; on the isFromInit
     * path the kept id is passed instead.
     */
    private String paymentId;

    WeChatPaymentHandler(BranelinPayInfo payInfo, boolean isFromInit, PayFinishListener finishListener,
                         BasePayManager.OnPayResultInternalListener listener) {
        this.payInfo = payInfo;
        this.isFromInit = isFromInit;
        this.finishListener = finishListener;
        this.listener = listener;
    }

    /**
     * Called by WXPayEntryActivity with the intent WeChat started it with.
     */
    public static void handleIntent(Intent intent) {
        // Copied to a local because onResp, reached through api.handleIntent, clears the static
        // field.
        WeChatPaymentHandler payment = waitingPayment;
        if (payment != null) {
            payment.api.handleIntent(intent, payment);
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (isFromInit) {
            // Checking a kept id needs no params and no WeChat call, and payInfo is never read
            // here, so it may be null.
            String kept = PreferencesUtil.getString(activity, WE_CHAT_PAY_VALIDATE_KEY);
            if (StringUtil.isBlank(kept)) {
                finishListener.onFinish();
            } else {
                LogUtil.d("校验先前的微信票据—— paymentId:" + kept);
                validateWeChatPayReceipt(kept);
            }
        } else {
            onPaymentParamsFetch();
        }
    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams("WECHAT").getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                paymentId = params.getPaymentId();
                // The cast assumes the "WECHAT" fetch yields WeChatPaymentParams; paymentId is
                // stored first so onResp can check it.
                sendPayRequest((WeChatPaymentParams) params);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                listener.onFail(101, error);
                finishListener.onFinish();
            }
        }, payInfo.getSdkOrderId(), payInfo.getPayLoad(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    private void sendPayRequest(WeChatPaymentParams params) {
        api = WXAPIFactory.createWXAPI(activity, params.getAppId());
        api.registerApp(params.getAppId());
        PayReq request = new PayReq();
        request.appId = params.getAppId();
        request.partnerId = params.getPartnerId();
        request.prepayId = params.getPrepayId();
        request.packageValue = params.getPackageValue();
        request.nonceStr = params.getNonceStr();
        request.timeStamp = params.getTimeStamp();
        request.sign = params.getSign();
        // Set before sendReq so that the answer, which returns through WXPayEntryActivity rather
        // than this activity, finds this handler; it is cleared again when nothing is sent.
        waitingPayment = this;
        // Without WeChat, or when it refuses the request, the payment is not launched (102).
        if (!api.isWXAppInstalled() || !api.sendReq(request)) {
            waitingPayment = null;
            listener.onFail(102, null);
            finishListener.onFinish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * WeChat's answer: paid goes to the server check, a cancel is 105 and any other answer 102.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Other response types leave waitingPayment set, so a later PayResp still reaches this
        // handler.
        if (!(resp instanceof PayResp)) {
            return;
        }
        waitingPayment = null;
        LogUtil.d("wechat pay result:" + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            validateWeChatPayReceipt(paymentId);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // Example: the user backs out in WeChat, errCode is ERR_USER_CANCEL, and the listener
            // gets 105 with client error 100001, where 102 passes null.
            listener.onFail(105, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
            finishListener.onFinish();
        } else {
            listener.onFail(102, null);
            finishListener.onFinish();
        }
    }

    /**
     * On success the kept payment id is removed and 104 reported; on failure it is kept for the
     * next check and 103 reported.
     */
    private void validateWeChatPayReceipt(final String paymentId) {
        // The paymentId parameter shadows the field: it is the kept id on the isFromInit path and
        // the fetched one otherwise.
        new WeChatReceiptVerifier().startVerification(new WeChatReceiptVerifier.ResultListener() {
            @Override
            public void onSuccess() {
                PreferencesUtil.removeKey(activity, WE_CHAT_PAY_VALIDATE_KEY);
                listener.onSuccess(104);
                finishListener.onFinish();
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("验证失败：" + error.toString());
                // Stored even when it came from the key, so a repeated failure leaves the same id
                // for the next check; a newer failure overwrites an older id.
                PreferencesUtil.putString(activity, WE_CHAT_PAY_VALIDATE_KEY, paymentId);
                listener.onFail(103, error);
                finishListener.onFinish();
            }
        }, paymentId, null);
    }

    /**
     * No lifecycle hook does anything here: WeChat's answer arrives through WXPayEntryActivity,
     * not onActivityResult.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }
}
