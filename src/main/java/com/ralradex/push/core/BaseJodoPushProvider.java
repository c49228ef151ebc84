/*
 * Abstract base for one vendor push channel. Subclasses report whether the device supports them,
 * their registration ID and their platform name, and they implement unregistering. Registering is
 * optional to override, because the default three-argument register does nothing. Provider lookups
 * are read from the shared ProviderRegistry singleton instead of being kept here.
 */
package com.ralradex.push.core;

import android.content.Context;

import com.ralradex.push.core.dispatch.ProviderRegistry;

import java.util.Map;

/**
 * Description：厂商推送基类
 */
public abstract class BaseJodoPushProvider {

    /** 判断当前设备是否支持 **/
    public abstract boolean isSupport(Context context);

    /** 获取当前注册ID  **/
    public abstract String getRegisterId(Context context);

    /** 获取推送平台名称 **/
    public abstract String getPlatformName();

    /**
     * @param context
     * @param registerType 注册时的类型
     */
    public void register(Context context, JodoPushRegisterType registerType) {
        // Passes a null map, so overriding the three-argument form handles both calls.
        register(context, registerType, null);
    }

    /**
     * @param context
     * @param registerType 注册时的类型
     * @param map 注册时附带的数据（可为空）
     */
    public void register(Context context, JodoPushRegisterType registerType, Map<String, String> map) {
    }

    /**
     * 取消注册
     * @param context
     */
    public abstract void unRegister(Context context);

    public BaseJodoPushProvider getPlatformProvider(String platform) {
        return ProviderRegistry.getInstance().getProvider(platform);
    }

    public Map<String, BaseJodoPushProvider> getPushProviderMap() {
        return ProviderRegistry.getInstance().getProviders();
    }
}
