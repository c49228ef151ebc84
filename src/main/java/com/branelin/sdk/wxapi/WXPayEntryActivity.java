package com.branelin.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.sdk.purchase.wechat.WeChatPaymentHandler;

/**
 * WeChat starts <package>.wxapi.WXPayEntryActivity with its answer to a pay request; the answer is
 * handed to the waiting WeChat payment and the activity closes at once.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatPaymentHandler.handleIntent(getIntent());
        finish();
    }
}
