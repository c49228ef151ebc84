/*
 * Each instance serves one VivoPayActivity, which builds it with the pay info, itself as finish
 * listener and the result callback, then calls onActivityCreate. Control passes through three
 * asynchronous steps: the params request, vivo's payV2 and the server receipt check. Each branch
 * reports either one failure code or the pair 104 and 106, then calls onFinish once. All other
 * lifecycle calls are empty.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.VivoReceiptCmd;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * Runs one vivo payment: it fetches payment params, pays through the vivo union SDK and, when vivo
 * answers paid, checks the vivo transaction with the server. Every end reports its result before
 * finishListener.onFinish() closes the screen.
 */
public class VivoPaymentHandler implements PayLifecycleHandler {
    private BranelinPayInfo payInfo;
    /**
     * Set only by onActivityCreate, so onPaymentParamsFetch needs that call first.
     */
    private Activity activity;
    private PayFinishListener finishListener;
    private PayChannel.PayResultCallback resultCallback;

    VivoPaymentHandler(BranelinPayInfo payInfo, PayFinishListener finishListener, PayChannel.PayResultCallback resultCallback) {
        this.payInfo = payInfo;
        this.finishListener = finishListener;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        onPaymentParamsFetch();
    }

    @Override
    public void onPaymentParamsFetch() {
        // The "VIVO" command fetches params for this order from the pay info's order id, payload,
        // price, currency and region. On success it casts them to VivoPaymentParams for the app id
        // and signature.
        new CmdPurchaseGetPaymentParams("VIVO").getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                startPayment((VivoPaymentParams) params);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // Code 101 carries the server's error for a failed params request. The screen
                // closes only after that result is reported.
                resultCallback.onResult(101, error);
                finishListener.onFinish();
            }
        }, payInfo.getOrderId(), payInfo.getExtra(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    private void startPayment(final VivoPaymentParams params) {
        // The vivo order number is the server's payment id, which the receipt check sends again
        // later. The amount is the pay info's price text, passed as is. The product name is looked
        // up by item id.
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(params.getAppId())
                .setCpOrderNo(params.getPaymentId())
                .setOrderAmount(payInfo.getPrice())
                .setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(payInfo.getItemId()))
                .setProductDesc("game item")
                .setVivoSignature(params.getVivoSignature())
                .setExtUid(VivoPurchaseConfig.openId)
                .build();
        // Only PAYMENT_RESULT_CODE_SUCCESS goes on to the receipt check. Every other vivo answer
        // ends the payment here.
        VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
                LogUtil.d("vivo pay result:" + resultCode);
                if (resultCode == VivoConstants.PAYMENT_RESULT_CODE_SUCCESS) {
                    // The payment id and vivo's transaction number go to the server together.
                    validateReceipt(params.getPaymentId(), orderResultInfo.getTransNo());
                } else if (resultCode == VivoConstants.PAYMENT_RESULT_CODE_CANCEL) {
                    // A cancel reports 105 with a client error, code 100001, that is built here
                    // and not received from the server.
                    resultCallback.onResult(105, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build());
                    finishListener.onFinish();
                } else {
                    // Any other vivo code reports 102 through the error path with a null error, so
                    // error handlers must accept null.
                    resultCallback.onResult(102, null);
                    finishListener.onFinish();
                }
            }
        });
    }

    /**
     * A valid receipt reports 104 and then 106, as the Google channel does, so the game hears the
     * payment is being processed; a failed check reports 103.
     */
    private void validateReceipt(String paymentId, String transNo) {
        new VivoReceiptCmd().validateReceipt(new VivoReceiptCmd.VivoReceiptCallback() {
            @Override
            public void onSuccess() {
                resultCallback.onResult(104);
                resultCallback.onResult(106);
                finishListener.onFinish();
            }

            @Override
            public void onFail(BranelinSDKError error) {
                resultCallback.onResult(103, error);
                finishListener.onFinish();
            }
        }, paymentId, transNo);
    }

    /**
     * Vivo answers through its pay callback, so activity results, pause, resume and destroy have
     * nothing to do here.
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
