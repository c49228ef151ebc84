package com.branelin.sdk.purchase.ali;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The Alipay channel. This build carries no Alipay payment, so paying an order fails at once with
 * 100 (channel not set up) and startPay has nothing to settle.
 */
public class AliPayChannel extends PayChannel {

    private AliPayChannel() {
    }

    private static class Holder {
        static AliPayChannel instance = new AliPayChannel();
    }

    public static AliPayChannel getInstance() {
        return Holder.instance;
    }

    @Override
    public void startPay(Context context, PayResultCallback callback) {
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        callback.onPayError(100, BranelinSDKError.newBuilder(100)
                .setClientMessage("aliPayIsNotSupported")
                .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN)
                .build());
    }
}
