/*
 * Picks a vendor channel to carry pass-through messages for the self-built push channel, steered
 * by a server-supplied platform map. When "cur_platform" is "fcm" it uses the FCM provider;
 * otherwise it uses the first supported "xiaomi" provider in the provider map. If the current
 * platform is already xiaomi or fcm, that provider's existing register id goes straight to the
 * pass-through receiver; otherwise the chosen provider is asked to register. Unregistering closes
 * the shared WebSocket listener.
 */
package com.ralradex.push.self;

import android.content.Context;

import com.ralradex.push.core.BaseJodoPushProvider;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;
import com.ralradex.push.core.base.IPushLogger;
import com.base.util.StringUtil;
import com.ralradex.push.self.inner.PushWebSocketListener;

import java.util.Map;
import java.util.Set;

/**
 * 自建推送通道
 */
public class SelfPushProvider extends BaseJodoPushProvider {

    @Override
    public boolean isSupport(Context context) { // 都返回true支持
        return true;
    }

    @Override
    public void register(Context context, JodoPushRegisterType registerType, Map<String, String> platform) {
        IPushLogger logger = JodoPushHandler.getInstance().getLogger();
        logger.logInfo(getPlatformName(), "自建通道注册开始..");

        Set<String> platforms = getPushProviderMap().keySet();
        String curPlatform = platform.get("cur_platform");
        BaseJodoPushProvider providerAttempt = null;

        // 当前正在用的推送通道
        if (curPlatform != null && curPlatform.equals("fcm")) {
            // For fcm the provider is looked up by name without an isSupport check.
            providerAttempt = getPlatformProvider(curPlatform);
        } else {
            // 遍历通道列表，取第一个可用的小米通道
            for (String name : platforms) {
                // Only the entry named "xiaomi" is considered, and only if its provider reports
                // support on this device.
                if (name.equals("xiaomi")) {
                    BaseJodoPushProvider candidate = (BaseJodoPushProvider) getPushProviderMap().get(name);
                    if (candidate != null && candidate.isSupport(context)) {
                        providerAttempt = candidate;
                        break;
                    }
                }
            }
        }

        if (providerAttempt != null) {
            // 透传注册
            logger.logInfo(getPlatformName(), "注册透传..");
            // With cur_platform "xiaomi" and a supported xiaomi provider, the current register id
            // is reported without a new registration. With cur_platform absent or another name,
            // providerAttempt.register runs with the caller's registerType.
            if (curPlatform != null && (curPlatform.equals("xiaomi")
                    || curPlatform.equals("fcm"))) {
                JodoPushPlatform jodoPushPlatform = new JodoPushPlatform(curPlatform, providerAttempt.getRegisterId(context));
                JodoPushHandler.getInstance().getPassThroughReceiver().onRegisterSucceed(context, jodoPushPlatform);
            } else {
                providerAttempt.register(context, registerType);
            }
        } else {
            logger.logError(getPlatformName(), "没有可支持的透传厂商", null);
        }

        // 服务器未下发长连接，不开启自建通道
        if (StringUtil.isBlank(platform.get("keep_alive_url"))) {
            logger.logInfo(getPlatformName(), "服务器未下发长连接，不开启自建通道");
        }
    }

    @Override
    public String getPlatformName() {
        return "self";
    }

    @Override
    public String getRegisterId(Context context) {
        // This channel has no register id of its own.
        return null;
    }

    @Override
    public void unRegister(Context context) {
        // Closing the socket is the only unregister step; no vendor provider is unregistered here.
        PushWebSocketListener.getInstance().close();
    }
}
