package com.branelin.sdk.purchase.vivo;

import android.content.Context;

import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The vivo channel: each order is paid in VivoPayActivity.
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

    /**
     * Does nothing: this channel pays only through payWithInfo.
     */
    @Override
    public void startPay(Context context, PayResultCallback callback) {
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        VivoPayActivity.start(context, payInfo, callback);
    }
}
