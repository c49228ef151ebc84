/*
 * Lets a Cocos game run the real-name start and recharge flows and learn their results through
 * events. Each RealNameListener callback maps to one event name built from "sdkRealName", the flow
 * ("Start" or "Recharge") and the outcome. The error variant sends the error as JSON from
 * MopubCocosPlugin.BranelinSDKErrorToJson, and the other two send a fixed word. When no Cocos
 * plugin listener is registered, the result is dropped after the log line.
 */
package com.sdk.plugin;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.mopub.MopubCocosPlugin;
import com.sdk.ui_realname.RealNameListener;
import com.sdk.ui_realname.RealNameUIManager;
import com.branelin.BraneLinSDK;
import com.branelin.core.info.BranelinSDKError;

/**
 * Static entry points called from Cocos. Each switches to the main thread, calls RealNameUIManager
 * with MopubCocosPlugin.mActivity as host, and sends the outcome to the Cocos plugin listener
 * under a fixed event name.
 */
public class RealNameCocosPlugin implements IPublic {

    /**
     * canExit is passed unchanged to RealNameUIManager.start.
     */
    public static void realNameStart(final boolean canExit) {
        // The work is posted, so this method returns before the UI opens; the outcome reaches
        // Cocos only through the callback events.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RealNameUIManager.getInstance().start(canExit, MopubCocosPlugin.mActivity, new RealNameListener() {
                    @Override
                    public void onFailed(BranelinSDKError error) {
                        LogUtil.e("RealNameUIManager onFailed error");
                        // The listener is looked up again for each use, so one registered by the
                        // time the callback fires still receives the event.
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameStartOnFailedError", MopubCocosPlugin.BranelinSDKErrorToJson(error));
                        }
                    }

                    @Override
                    public void onSuccessful() {
                        LogUtil.e("RealNameUIManager onSuccessful");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameStartOnSuccessful", "onSuccessful");
                        }
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.e("RealNameUIManager onFailed ");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameStartOnFailed", "onFailed");
                        }
                    }
                });
            }
        });

    }

    /**
     * money is forwarded unchanged with no range check here.
     */
    public static void realNameRecharge(final int money) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RealNameUIManager.getInstance().recharge(MopubCocosPlugin.mActivity, money, new RealNameListener() {
                    @Override
                    public void onFailed(BranelinSDKError error) {
                        LogUtil.e("RealNameUIManager onFailed error");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            // The payload is the error serialized as JSON; the event name carries
                            // the suffix "OnFailedError" so the game can tell it from the
                            // no-argument failure.
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameRechargeOnFailedError", MopubCocosPlugin.BranelinSDKErrorToJson(error));
                        }
                    }

                    @Override
                    public void onSuccessful() {
                        LogUtil.e("RealNameUIManager onSuccessful");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameRechargeOnSuccessful", "onSuccessful");
                        }
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.e("RealNameUIManager onFailed ");
                        if (BraneLinSDK.getCocosPluginListener() != null) {
                            // The no-argument failure sends the literal "onFailed" with no error
                            // details.
                            BraneLinSDK.getCocosPluginListener().callBackToCocos("sdkRealNameRechargeOnFailed", "onFailed");
                        }
                    }
                });
            }
        });

    }

}
