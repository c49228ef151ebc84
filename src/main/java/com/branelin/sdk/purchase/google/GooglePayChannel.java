/*
 * Singleton Google Play channel for the shared PayChannel interface. startPay runs a
 * GooglePayHandler directly on the caller's activity and drives its lifecycle by hand. payWithInfo
 * and startGooglePay hand the work to GooglePayActivity.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayChannel extends PayChannel {
    private GooglePayHandler paymentHandler;
    public static final int CODE_GOOGLE_PAY = 107;
    public static final int CODE_GOOGLE_PAY_RETRY = 108;




    private GooglePayChannel(){}
    public static class GooglePayChannelHolder{
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so exactly
         * one channel is created and only when it is first requested.
         */
        static GooglePayChannel instance = new GooglePayChannel();
    }

    public static GooglePayChannel getInstance(){
        return GooglePayChannelHolder.instance;

    }

    @Override
    public void startPay(final Context context, PayResultCallback resultCallback){
        // context must be an Activity, because both the create call and the destroy call in the
        // finish listener cast it. The handler is created here and destroyed only when it reports
        // finish.
        paymentHandler = new GooglePayHandler(null, true, new PayLifecycleHandler.PayFinishListener() {
            @Override
            public void onFinish() {
                paymentHandler.onActivityDestroy((Activity) context);
            }
        }, true, resultCallback);
        paymentHandler.onActivityCreate((Activity) context, null);
    }

    /**
     * 发起支付
     */
    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean needNotify, PayResultCallback resultCallback) {
        GooglePayActivity.startPay(context, payInfo, needNotify, false, resultCallback);
    }

    /**
     * Starts the restore path in GooglePayActivity. The callback reports only success or a
     * BranelinSDKError and carries no purchase data.
     */
    public void startGooglePay(Context context, GooglePayCallback callback) {
        GooglePayActivity.startRestore(context, callback);
    }

    public interface GooglePayCallback{
        void onFail(BranelinSDKError error);
        void onSuccess();
    }
}
