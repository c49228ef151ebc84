package com.branelin.sdk.purchase.wechat;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The WeChat Pay channel. This build carries no WeChat Pay payment, so paying an order fails at once with
 * 100 (channel not set up) and startPay has nothing to settle.
 */
public class WeChatPayManager extends PayChannel {

    private WeChatPayManager() {
    }

    private static class Holder {
        static WeChatPayManager instance = new WeChatPayManager();
    }

    public static WeChatPayManager getInstance() {
        return Holder.instance;
    }

    @Override
    public void startPay(Context context, PayResultCallback callback) {
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        callback.onPayError(100, BranelinSDKError.newBuilder(100)
                .setClientMessage("weChatPayIsNotSupported")
                .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN)
                .build());
    }
}
