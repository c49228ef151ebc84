/*
 * Static helpers over a single private SharedPreferences file named Android_sdk_attribute_prefs.
 * Both writers use commit(), so they block until the value is on disk and return whether that
 * succeeded. Only getBoolean2 catches exceptions, logging them through SdkLog and falling back to
 * the default. The other methods let errors propagate.
 */
package com.branelin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AttributePrefs {

    public static String getString2(Context context, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences("Android_sdk_attribute_prefs",
                Context.MODE_PRIVATE);
        return sp.getString(key, def);
    }

    public static boolean getBoolean2(Context context, String key, boolean def) {
        boolean result = def;
        try {
            SharedPreferences sp = context.getSharedPreferences("Android_sdk_attribute_prefs",
                    Context.MODE_PRIVATE);
            result = sp.getBoolean(key, def);
        } catch (Exception e) {
            SdkLog.logThrowable(e);
        }

        return result;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp =
                context.getSharedPreferences("Android_sdk_attribute_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns null, not an empty string, when the key has never been written.
     */
    public static String getString3(Context context, String key) {
        return getString2(context, key, null);
    }

    /**
     * value is unboxed for putBoolean, so it must not be null.
     */
    public static boolean putBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp =
                context.getSharedPreferences("Android_sdk_attribute_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

}
