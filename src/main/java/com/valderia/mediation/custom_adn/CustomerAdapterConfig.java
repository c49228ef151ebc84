/*
 * Initializer for a custom ad network plugged into the mediation loader. It reports MobileAdSdk's
 * version and, when not yet initialized, runs MobileAdSdk.init on a background thread before
 * signalling success.
 */
package com.valderia.mediation.custom_adn;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.valderia.ads.MobileAdSdk;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;

import java.util.Map;

public class CustomerAdapterConfig extends MediationCustomInitLoader {

    private static final String TAG = "CustomerAdapterConfig--";
    /**
     * Fallback code reported by CustomerRewardAdapter when a load fails with a null error.
     */
    static int LOAD_ERROR = 40000;

    // 获取sdk版本号
    @Override
    public String getNetworkSdkVersion() {
        return MobileAdSdk.getVersion();
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig customInitConfig,
                              Map<String, Object> localExtra) {

        LogUtil.d("LManager",  TAG +
                "call initializeADN localExtra = " + localExtra);

        //在这里你可以进行如读取配置，初始化ADN等操作
        if (!isInit()) {
            ThreadUtil.runInBackground(() -> initSdk(context));
        }
    }


    private void initSdk(Context context) {
        MobileAdSdk.init(context);
        // Success is reported from the background thread, right after MobileAdSdk.init returns.
        callInitSuccess();
    }
}
