/*
 * Static entry point that forwards each public call to a shared singleton or static setting.
 * PushManager handles initialization, the device ID, tags, alias and handling reports, and
 * JodoPushHandler holds the foreground-notification switch. ProviderRegistry holds logging
 * settings, and ServerConfig holds the server address and mode. This class stores nothing itself.
 */
package com.ralradex.push.core;

import android.content.Context;

import com.ralradex.push.core.api.ServerConfig;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.dispatch.ProviderRegistry;
import com.ralradex.push.core.dispatch.PushManager;
import com.ralradex.push.core.utils.ProcessUtils;

import java.util.Set;

/**
 * 此类为推送的外露api
 * Description：推送入口
 */
public class JodoPushClient {

    /**
     * 初始化
     *
     * @param context  Android 上下文
     * @param appId    从JODO平台获取的AppId
     */
    public static void init(Context context, String appId, String appKey) {
        // Delegates with a null callback.
        init(context, appId, appKey, null);
    }


    /**
     * 初始化，只允许在主进程调用
     *
     * @param context  Android 上下文
     * @param appId    从JODO平台获取的AppId
     * @param callback 初始化结果回调
     */
    public static void init(Context context, String appId, String appKey, JodoInitCallback callback) {
        // Outside the main process, init logs an error and returns without reaching PushManager,
        // so a supplied callback gets neither onSuccess nor onFail.
        if (!ProcessUtils.isMainProcess(context)) {
            JodoPushHandler.getInstance().getLogger().logError(ProviderRegistry.TAG, "只允许在主进程初始化", null);
            return;
        }
        PushManager.getInstance().init(context, appId, appKey, callback);
    }

    /**
     * 获取当前 deviceId
     *
     * @return
     */
    public static String getDeviceId() {
        return PushManager.getInstance().getDeviceId();
    }


    /**
     * 设置推送标签
     *
     * @param tags 标签参数
     */
    public static void setTags(Set<String> tags) {
        PushManager.getInstance().setTags(tags);
    }

    /**
     * 设置推送别名
     *
     * @param alias 别名参数
     */
    public static void setAlias(String alias) {
        PushManager.getInstance().setAlias(alias);
    }


    /**
     * 在前台收到消息时是否用系统通知显示
     */
    public static void frontShowNotice(boolean b) {
        JodoPushHandler.getInstance().setFrontShowNotice(b);
    }

    /**
     * 通知栏消息被点击并处理后回调此方法
     *
     * @param deviceId  唯一标识
     * @param isSuccess 是否处理结果成功（业务处理成功）
     */
    public static void onPushMessageHandleSuccess(String deviceId, boolean isSuccess) {
        PushManager.getInstance().reportHandleSuccess(deviceId, isSuccess);
    }

    /**
     * 是否启用debug模式
     */
    public static void enableDebugLog(boolean enable) {
        // Writes a static field that isDebugLog reads back, so the setting applies to the whole
        // process.
        ProviderRegistry.debugEnabled = enable;
    }

    /**
     * 设置日志回调
     *
     * @param iLogger
     */
    public static void setLogger(IPushLogger iLogger) {
        ProviderRegistry.getInstance().setLogger(iLogger);
    }

    public static boolean isDebugLog() {
        return ProviderRegistry.debugEnabled;
    }

    /***
     * 设置推送接口地址
     * @param sdkHost
     */
    public static void setSdkHost(String sdkHost) {
        ServerConfig.setBaseUrl(sdkHost);
    }

    /***
     * 启动推送线下环境
     * @param b
     */
    public static void enableDebugHost(boolean b) {
        // Passing true for the debug host sets release mode to false, and passing false sets it to
        // true.
        ServerConfig.setReleaseMode(!b);
    }

}
