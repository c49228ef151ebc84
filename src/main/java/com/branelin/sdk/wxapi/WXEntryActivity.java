package com.branelin.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.sdk.login.wechat.WeChatLoginManager;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its reply; the reply is handed to the login
 * manager and the activity closes at once.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLoginManager.getInstance().handleIntent(getIntent());
        finish();
    }
}
