/*
 * The Xiaomi channel of the push core. register stores the requested type in a static field and
 * then asks MiPushClient to register with the app id and key read from sdkinfo. The result arrives
 * asynchronously elsewhere, so the stored type is how that code learns why registration was asked
 * for.
 */
package com.ralradex.push.mi;

import android.content.Context;

import com.branelin.sdk.info.SdkInfo;
import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushRegisterType;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

/**
 * Xiaomi push channel. Registers with the app id and key from sdkinfo (xiaomi_appid,
 * xiaomi_appkey); the result arrives in MiPushMessageReceiver, which reads registerType to decide
 * which receivers hear of it.
 */
public class MiPushProvider extends BaseJodoPushProvider {

    public static String TAG = "JodoPush-xiaomi";

    /**
     * Static and shared by every instance: each register call overwrites it, so only the most
     * recent type is seen when results arrive.
     */
    public static JodoPushRegisterType registerType;

    public MiPushProvider() {
    }

    @Override
    public boolean isSupport(Context context) {
        // Reports support on every device without checking anything.
        return true;
    }

    @Override
    public String getRegisterId(Context context) {
        return MiPushClient.getRegId(context);
    }

    @Override
    public String getPlatformName() {
        return "xiaomi";
    }

    @Override
    public void register(Context context, JodoPushRegisterType registerType, Map<String, String> map) {
        // Set before registerPush, since the result can arrive any time after that call.
        MiPushProvider.registerType = registerType;
        String appId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_MI_APPID, context);
        String appKey = SdkInfo.getValue(SdkInfo.SdkKey.KEY_MI_APPKEY, context);
        // Logs the app id but not the app key.
        JodoPushHandler.getInstance().getLogger().logInfo(TAG, "register " + registerType + " appId:" + appId);
        MiPushClient.registerPush(context, appId, appKey);
    }

    @Override
    public void unRegister(Context context) {
        MiPushClient.unregisterPush(context);
    }
}
