/*
 * Holds the push providers found in the build and picks the one that registers for notifications.
 * registerPlatform loads each known provider class by reflection, skipping any class that fails to
 * load, and keys the providers by platform name. It then prefers a provider that supports the
 * device, other than the requested one and "self", and falls back to the requested platform. It
 * also stores the host's receiver and logger callbacks on the shared JodoPushHandler, where
 * PushLogger and PushReceiverRelay read them.
 */
package com.ralradex.push.core.dispatch;

import android.content.Context;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushRegisterType;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProviderRegistry {

    public static String TAG = "JodoPush";
    /**
     * Read by PushLogger: when no host logger is set, info lines reach logcat only while this is
     * true.
     */
    public static boolean debugEnabled = false; // 是否开启 debug 日志

    protected static volatile ProviderRegistry instance;

    protected Map<String, BaseJodoPushProvider> providers;
    protected JodoPushHandler handler;

    /**
     * 私有构造函数，防止外部实例化。
     */
    private ProviderRegistry() {
        providers = new HashMap<String, BaseJodoPushProvider>();
        handler = JodoPushHandler.getInstance();
    }

    /**
     * 获取 ProviderRegistry 的单例实例。
     *
     * @return ProviderRegistry 实例
     */
    public static ProviderRegistry getInstance() {
        // Double-checked locking; the volatile field lets other threads see only a fully built
        // instance.
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    instance = new ProviderRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 添加指定的推送提供者。
     *
     * @param provider 推送提供者
     */
    private void addProvider(BaseJodoPushProvider provider) {
        String name = provider.getPlatformName();
        // The first provider stored under a name is kept, so repeated registerPlatform calls,
        // which create fresh instances, leave the stored providers in place.
        if (providers.containsKey(name)) {
            return;
        }
        providers.put(name, provider);
    }

    /**
     * 通过类名加载指定的推送提供者。
     *
     * @param clazzName 类的完整名称
     */
    private void loadProvider(String clazzName) {
        BaseJodoPushProvider provider;
        try {
            Class clazz = Class.forName(clazzName);
            // A class that is not in the build throws ClassNotFoundException, which is caught
            // below, so only integrated provider modules end up in the map.
            provider = (BaseJodoPushProvider) clazz.newInstance();
            addProvider(provider);
        } catch (Exception e) {
            handler.getLogger().logError(TAG, "Integration error:", e);
        }
    }

    /**
     * 注册默认推送平台。
     *
     * @param context 上下文
     */
    public void registerDefault(Context context) {
        // Passes a fixed platform name, which acts as the fallback provider.
        registerPlatform(context, "xiaomi");
    }

    /**
     * 根据指定平台注册推送提供者。
     *
     * @param context  上下文
     * @param platform 指定平台
     */
    public void registerPlatform(Context context, String platform) {

        // 加载所有支持的推送提供者
        loadProvider("com.ralradex.push.mi.MiPushProvider");
        loadProvider("com.ralradex.push.huawei.HuaweiPushProvider");
        loadProvider("com.ralradex.push.oppo.OppoPushProvider");
        loadProvider("com.ralradex.push.vivo.VivoPushProvider");
        loadProvider("com.ralradex.push.self.SelfPushProvider");
        loadProvider("com.ralradex.push.fcm.FcmPushProvider");

        BaseJodoPushProvider adaptiveProvider = null;

        // 遍历已加载的推送提供者
        Iterator<String> iterator = providers.keySet().iterator();
        // The map is a HashMap, so if several providers support the device, the one reached last
        // in hash order wins, not the one loaded last.
        while (iterator.hasNext()) {
            String name = iterator.next();

            // The requested platform is only the fallback, and "self" is left out because it
            // serves pass-through registration, which PushManager starts after the SDK init.
            if (name.equals(platform) || name.equals("self")) {
                continue;
            }

            BaseJodoPushProvider provider = providers.get(name);
            if (provider == null) {
                continue;
            }
            if (provider.isSupport(context)) {
                adaptiveProvider = provider;
            }
        }

        // 获取指定平台的推送提供者
        BaseJodoPushProvider platformProvider = providers.get(platform);
        // Checked after the scan, so a missing requested provider stops registration even when
        // another provider supports the device.
        if (platformProvider == null) {
            handler.getLogger().logError(TAG, "no support push sdk", new Exception("no support push sdk"));
            return;
        }

        // Example: with the default name requested and another loaded provider reporting support,
        // that other provider registers; if no other provider supports the device, the requested
        // provider registers.
        if (adaptiveProvider == null) {
            handler.getLogger().logInfo(TAG, "register all " + platformProvider.getPlatformName());
            platformProvider.register(context, JodoPushRegisterType.notification); // 注册通知
        } else {
            JodoPushHandler.getInstance().getLogger().logInfo(TAG,"==cgi=1=="+PushManager.getInstance().getCgi());
            handler.getLogger().logInfo(TAG, "register notification " + adaptiveProvider.getPlatformName());
            adaptiveProvider.register(context, JodoPushRegisterType.notification); // 注册通知
        }
    }

    /**
     * 设置推送接收器。
     *
     * @param callPushReceiver 推送接收器
     */
    public void setPushReceiver(BasePushReceiver callPushReceiver) {
        handler.callPushReceiver = callPushReceiver;
    }

    /**
     * 设置推送日志记录器。
     *
     * @param callLogger 推送日志记录器
     */
    public void setLogger(IPushLogger callLogger) {
        handler.callLogger = callLogger;
    }

    /**
     * 设置透传消息接收器。
     *
     * @param callPassThroughReceiver 透传消息接收器
     */
    public void setPassThroughReceiver(IPushPassThroughReceiver callPassThroughReceiver) {
        handler.callPassThroughReceiver = callPassThroughReceiver;
    }

    /**
     * 根据平台名称获取推送提供者。
     *
     * @param platformName 平台名称
     * @return 推送提供者
     */
    public BaseJodoPushProvider getProvider(String platformName) {
        return providers.get(platformName);
    }

    /**
     * 获取所有推送提供者。
     *
     * @return 推送提供者集合
     */
    public Map<String, BaseJodoPushProvider> getProviders() {
        // Returns the live map, not a copy.
        return providers;
    }
}
