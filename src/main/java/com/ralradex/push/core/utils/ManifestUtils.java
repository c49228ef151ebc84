/*
 * Reads string values from the application's manifest meta-data and removes every occurrence of
 * the text JODOPUSH-, so "JODOPUSH-abc" becomes "abc".
 */
package com.ralradex.push.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {

    public static String getMetaData(Context context, String key) {
        return getMetaData(context, key, null);
    }

    public static String getMetaData(Context context, String key, String defVal) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString yields null for a value that is not a string, such as numeric
            // meta-data, so that case also falls back to defVal.
            Object value = appInfo.metaData != null ? appInfo.metaData.getString(key) : null;
            return value != null ? value.toString().replace("JODOPUSH-", "") : defVal;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return defVal;
    }
}
