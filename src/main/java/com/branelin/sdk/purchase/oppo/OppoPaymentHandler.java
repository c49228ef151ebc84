/*
 * Runs one OPPO payment. On activity creation it asks the server command for OPPO payment
 * parameters built from the order. It then calls GameCenterSDK.doPay with a PayInfo assembled from
 * those parameters and the item data. Fetch failure, payment success and payment failure each
 * report a code through the optional result callback and then call finishListener. The pause,
 * resume, result and destroy hooks do nothing.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPaymentHandler implements PayLifecycleHandler {
    private BranelinPayInfo payInfo;
    private Activity activity;
    private PayFinishListener finishListener;
    private PayChannel.PayResultCallback resultCallback;

    /**
     * finishListener is called without a null check on every outcome, so it must not be null;
     * resultCallback may be null.
     */
    OppoPaymentHandler(BranelinPayInfo payInfo, PayFinishListener finishListener, PayChannel.PayResultCallback resultCallback){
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
        // The request carries the order id, extra data, price, currency and region from payInfo.
        // The success result is cast to OppoPaymentParams, so any other params subtype throws
        // ClassCastException.
        new CmdPurchaseGetPaymentParams("OPPO").getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                startPayment((OppoPaymentParams)params);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if(resultCallback !=null){
                    // Fetch failure reports code 101 together with the server's error, then
                    // finishes without attempting a payment.
                    resultCallback.onResult(101, error);
                }

                finishListener.onFinish();
            }
        },payInfo.getOrderId(), payInfo.getExtra(),payInfo.getPrice(),payInfo.getCurrency(),payInfo.getRegion());
    }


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

    private void startPayment(OppoPaymentParams oppoPaymentParams) {
        // The local payInfo shadows the field; this.payInfo is the BranelinPayInfo passed to the
        // constructor.
        PayInfo payInfo = new PayInfo(oppoPaymentParams.getPaymentId(), null, Integer.valueOf(this.payInfo.getPrice()));
        // Logs the item id, which is also used on the next line to look up the display name shown
        // as the product name.
        Log.e("LManager", this.payInfo.getItemId());
        payInfo.setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(this.payInfo.getItemId()));
        payInfo.setProductDesc("game item");
        payInfo.setCallbackUrl(oppoPaymentParams.getCallbackUrl());

        Log.e("LManager",oppoPaymentParams.toString());
        // Both callback paths end in finishListener.onFinish, which in OppoPayActivity closes the
        // activity.
        GameCenterSDK.getInstance().doPay(activity, payInfo, new ApiCallback() {   //支付结果回调
            @Override
            public void onSuccess(String resultMsg) {
                Log.e("LManager","oppo购买成功："+resultMsg);

                if(resultCallback !=null){
                    // Success reports code 106 with no error argument; the OPPO result message is
                    // only logged.
                    resultCallback.onResult(106);
                }
                finishListener.onFinish();
            }

            @Override
            public void onFailure(String msg, int resultCode) {
                Log.e("LManager","OPPO购买失败："+msg+"  "+resultCode);

                if(resultCallback !=null){
                    // Failure reports code 102 with a null error, so the OPPO message and result
                    // code reach only the log.
                    resultCallback.onResult(102, null);
                }

                finishListener.onFinish();
            }

        });
    }



}
