/*
 * Key names looked up in the sdkinfo.res JSON config, covering module lists, identity (game id,
 * publisher, channel), analytics switches, extern_info and permission flags. SDKConfigManager
 * reads several of them through the base getters. The annotation type only serves as a holder for
 * these String constants.
 */
package com.valderia.core.config.info;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation from class files; the String constants are compile-time
 * constants copied into callers, so changing a value requires recompiling code that uses it.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConfigName {
    //已載入的所有模塊
    public static final String KEY_ALL_MODULE_IMPORTED = "all_modules_imported";
    //發行使用的模塊
    public static final String KEY_MARKET_SDK = "market_sdk";
    //是否載入hm模块配置檔
    public static final String KEY_ENABLE_HM = "enable_hm";
    //遊戲id
    public static final String KEY_GAMEID = "game_id";
    //發行商
    public static final String KEY_PUBLISHER = "publisher";
    //渠道号
    public static final String KEY_DISTRIBUTOR = "distributor";

    //facebook appid
    public static final String KEY_FACEBOOK_APPID = "facebook_appid";
    //是否禁用facebook log
    public static final String KEY_DISABLE_FACEBOOK_LOG = "disable_facebook_log";
    //是否启用firebase
    public static final String KEY_ENABLE_FIREBASE = "enable_firebase";
    //appsflayer dev key
    public static final String KEY_APPSFLYER_KEY = "appsflyer_dev_key";
    //是否启用归因上报
    public static final String KEY_ENABLE_ATTRIBUTE = "attribute_domestic";
    //额外配置
    public static final String KEY_EXTERN_INFO = "extern_info";
    //讀寫手機儲存權限
    public static final String KEY_PERMISSION_WRITE_EXTERNAL_STORAGE = "permission_write_external_storage";
    //讀取手機狀態權限
    public static final String KEY_PERMISSION_READ_PHONE_STATE = "permission_read_phone_state";
    //位置權限
    public static final String KEY_PERMISSION_LOCATION = "permission_location";
    //模塊處理優先順序
    public static final String KEY_MODULE_HANDLE_PRIORITY = "modules_handle_priority";
    //Facebook是否自動記錄事件的開關
    public static final String KEY_FACEBOOK_AUTO_LOG = "facebookAutoLog";

    public static final String KEY_OCEAN_APP_ID = "ocean_app_id";
}
