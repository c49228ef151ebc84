package com.branelin.sdk.purchase.chn_h5;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The H5 (web Alipay / WeChat Pay) channel. This build carries no H5 (web Alipay / WeChat Pay) payment, so paying an order fails at once with
 * 100 (channel not set up) and startPay has nothing to settle.
 */
public class ChnH5PayChannel extends PayChannel {

    private ChnH5PayChannel() {
    }

    private static class Holder {
        static ChnH5PayChannel instance = new ChnH5PayChannel();
    }

    public static ChnH5PayChannel getInstance() {
        return Holder.instance;
    }

    @Override
    public void startPay(Context context, PayResultCallback callback) {
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        callback.onPayError(100, BranelinSDKError.newBuilder(100)
                .setClientMessage("chnH5PayIsNotSupported")
                .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN)
                .build());
    }
}
