package com.branelin.sdk.purchase.wechat;

import android.content.Context;

import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;

/**
 * The WeChat Pay channel: each order is paid in WeChatPayActivity.
 */
public class WeChatPayManager extends PayChannel {

    private WeChatPayManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class Holder {
        static WeChatPayManager instance = new WeChatPayManager();
    }

    public static WeChatPayManager getInstance() {
        return Holder.instance;
    }

    /**
     * A WeChat receipt that failed its check in an earlier payment is checked again; with none
     * kept, nothing is started.
     */
    @Override
    public void startPay(Context context, PayResultCallback callback) {
        if (!StringUtil.isBlank(PreferencesUtil.getString(context, WeChatPaymentHandler.WE_CHAT_PAY_VALIDATE_KEY))) {
            WeChatPayActivity.start(context, null, true, callback);
        }
    }

    @Override
    public void payWithInfo(Context context, BranelinPayInfo payInfo, boolean consumable, PayResultCallback callback) {
        WeChatPayActivity.start(context, payInfo, false, callback);
    }
}
