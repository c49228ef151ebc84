/*
 * Unity counterpart of the Cocos real-name bridge: the same two static entry points run on the
 * main thread with MopubUnityPlugin.mActivity as host and report through the same event names.
 * Every event is sent to the fixed receiver "MopubManager" through
 * MopubUnityPlugin.callBackToUnity, with no listener check before the call. The error variant
 * sends JSON from MopubUnityPlugin.BranelinSDKErrorToJson, and the other outcomes send a fixed
 * word.
 */
package com.sdk.plugin;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.mopub.MopubUnityPlugin;
import com.sdk.ui_realname.RealNameListener;
import com.sdk.ui_realname.RealNameUIManager;
import com.branelin.core.info.BranelinSDKError;

public class RealNameUnityPlugin implements IPublic {
    /**
     * canExit is forwarded unchanged; the method returns before the real-name UI opens.
     */
    public static void realNameStart(final boolean canExit) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RealNameUIManager.getInstance().start(canExit, MopubUnityPlugin.mActivity, new RealNameListener() {
                    @Override
                    public void onFailed(BranelinSDKError error) {
                        LogUtil.e("RealNameUIManager onFailed error");
                        // The error is serialized as JSON; "OnFailedError" tells it apart from the
                        // bare "OnFailed" event.
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameStartOnFailedError", MopubUnityPlugin.BranelinSDKErrorToJson(error));
                    }

                    @Override
                    public void onSuccessful() {
                        LogUtil.e("RealNameUIManager onSuccessful");
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameStartOnSuccessful", "onSuccessful");
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.e("RealNameUIManager onFailed ");
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameStartOnFailed", "onFailed");
                    }
                });
            }
        });
    }

    /**
     * money is passed straight to RealNameUIManager.recharge with no check here.
     */
    public static void realNameRecharge(final int money) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RealNameUIManager.getInstance().recharge(MopubUnityPlugin.mActivity, money, new RealNameListener() {
                    @Override
                    public void onFailed(BranelinSDKError error) {
                        LogUtil.e("RealNameUIManager onFailed error");
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameRechargeOnFailedError", MopubUnityPlugin.BranelinSDKErrorToJson(error));
                    }

                    @Override
                    public void onSuccessful() {
                        LogUtil.e("RealNameUIManager onSuccessful");
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameRechargeOnSuccessful", "onSuccessful");
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.e("RealNameUIManager onFailed ");
                        // The no-argument failure sends the literal "onFailed" with no error
                        // details.
                        MopubUnityPlugin.callBackToUnity("MopubManager", "sdkRealNameRechargeOnFailed", "onFailed");
                    }
                });
            }
        });
    }

}
