package com.branelin.sdk.purchase.chn_h5;

import android.content.Context;

import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.web.WebPayActivity;

/**
 * The H5 (web Alipay / WeChat Pay) channel: each order is paid by ChnH5Payment in WebPayActivity.
 * startPay has nothing to settle: an H5 payment is checked when the user comes back from the pay app.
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
        WebPayActivity.start(context, payInfo, callback);
    }
}
