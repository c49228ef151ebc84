/*
 * Singleton OPPO channel whose only working entry point is payWithInfo, which opens
 * OppoPayActivity. The doFetch flag is ignored, and startPay does nothing.
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayChannel extends PayChannel {

    private OppoPayChannel(){

    }

    public static OppoPayChannel getInstance(){
        return OppoPayChannelHolder.instance;
    }
    public static class OppoPayChannelHolder{
        static OppoPayChannel instance = new OppoPayChannel();
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean doFetch, PayResultCallback callback) {
        OppoPayActivity.start(context,payInfo, callback);

    }

    /**
     * A no-op for this channel; OPPO payments start only through payWithInfo.
     */
    @Override
    public void startPay(Context context, PayResultCallback callback) {

    }
}
