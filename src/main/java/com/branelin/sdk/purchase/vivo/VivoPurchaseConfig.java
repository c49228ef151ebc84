package com.branelin.sdk.purchase.vivo;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The vivo channel. This build carries no vivo payment, so paying an order fails at once with
 * 100 (channel not set up) and startPay has nothing to settle.
 */
public class VivoPurchaseConfig extends PayChannel {
    /**
     * The vivo account's open id, set by VivoLoginManager after a vivo login.
     */
    public static String openId;

    private VivoPurchaseConfig() {
    }

    private static class Holder {
        static VivoPurchaseConfig instance = new VivoPurchaseConfig();
    }

    public static VivoPurchaseConfig getInstance() {
        return Holder.instance;
    }

    @Override
    public void startPay(Context context, PayResultCallback callback) {
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        callback.onPayError(100, BranelinSDKError.newBuilder(100)
                .setClientMessage("vivoPayIsNotSupported")
                .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN)
                .build());
    }
}
