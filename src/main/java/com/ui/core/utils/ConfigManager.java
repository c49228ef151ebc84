/*
 * Loads SDK settings from a JSON asset and looks up typed values by ConfigName keys. Each getter
 * calls getPropertyContent, which reopens and reparses the asset on every call. That method opens
 * sdkinfo.res, or else the first root asset whose name starts with sdkinfo.res. It joins the lines
 * and parses them as JSON, and any failure yields an empty JSONObject.
 */
package com.ui.core.utils;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * SDK 配置 管理
 *
 */
public class ConfigManager {

    /**
     * Each constant's string is its JSON key, and toString returns it for the lookups.
     */
    public static enum ConfigName {
        SDK_HOST("sdk_host"),
        UI_MODULE("UI_Module");

        private String name;

        private ConfigName(String name) {
            this.name = name;
        }

        public String toString() {
            return this.name;
        }
    }

    /**
     * 根据配置名获取String类型的配置 如果配置内容为null返回null
     */
    public static String getStringConfig(ConfigName configName, Context context) {
        JSONObject propertyContent = getPropertyContent(context);
        if (propertyContent == null) {
            return null;
        }
        // optString returns an empty string for a missing key and the string form of values such
        // as numbers.
        return propertyContent.optString(configName.toString());
    }

    /**
     * 根据配置名获取String类型的配置 如果配置为空返回默认值
     */
    public static String getStringConfig(ConfigName configName, Context context, String defaultValue) {
        String ret = getStringConfig(configName, context);
        // Blank results, including a missing key, fall back to defaultValue.
        if (StringUtil.isBlank(ret)) {
            ret = defaultValue;
        }
        return ret;
    }

    /**
     * 根据配置名获取boolean类型的配置 如果配置不存在返回默认值
     */
    public static boolean getBooleanConfig(ConfigName configName, boolean defaultValue, Context context) {
        JSONObject propertyContent = getPropertyContent(context);
        if (propertyContent == null) {
            return defaultValue;
        }
        // Besides real booleans, optBoolean accepts the strings "true" and "false" in any case;
        // other values give defaultValue.
        return propertyContent.optBoolean(configName.toString(), defaultValue);
    }

    /**
     * 读取配置文件 原理：首先读取assets/sdkinfo.res，如果不存在，则读取assets下以sdkinfo.res开头的文件
     */
    public static JSONObject getPropertyContent(Context context) {
        JSONObject emptyJSONObject = new JSONObject();
        LogUtil.e("testLoggetPropertyContent");
        InputStream inputStream = null;
        try {
            StringBuilder builder = new StringBuilder();

            // 尝试读入sdkinfo.res文件
            try {
                // A failed open is swallowed, leaving inputStream null so the prefix search below
                // runs.
                inputStream = context.getAssets().open("sdkinfo.res");
            } catch (Throwable e) {
            }

            // assets目录下没有sdkinfo.res文件，则读入sdkinfo.res*
            if (inputStream == null) {
                context.getAssets().list("");
                String str = null;
                // Only the assets root is listed, and the first matching name in listing order is
                // used.
                for (String assetName : context.getAssets().list("")) {
                    if (assetName.startsWith("sdkinfo.res")) {
                        str = assetName;
                        break;
                    }
                }
                if (str == null) {
                    // 如果没有找到配置文件，抛出异常
                    LogUtil.e("djtest not found configFile");
                    // Caught by the outer catch, which logs it and returns the empty object.
                    throw new Exception("not found configFile");
                }
                inputStream = context.getAssets().open(str);
            }

            // 将sdkinfo.res内的信息转为json字符串
            BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) inputStream));
            // readLine drops line terminators, so lines are concatenated with no separator before
            // parsing.
            while (true) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                builder.append(str);
            }
            String content = builder.toString();
            // 返回从string构造JSONObject
            JSONObject tempJSONObject = new JSONObject(content);
            LogUtil.e("testLoggetPropertyContent finish:" + content);
            return tempJSONObject;
        } catch (Exception e) {
            LogUtil.e("testLoggetPropertyContent error");
            e.printStackTrace();
        } finally {
            // Closes the stream on both the success and the exception paths.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached only after an exception, so callers see an object with no keys rather than null.
        return emptyJSONObject;
    }
}
