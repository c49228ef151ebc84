/*
 * Every method opens the named file in private mode; without a name it uses the default file, and
 * getInt, putInt, removeKey and containsKey always use it. Most writes call apply, which returns
 * at once and saves in the background while later reads already see the value. putBoolean writes
 * with commit instead.
 */
package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

// SharedPreferences wrapper. The forms without a file name use one default file.
public class PreferencesUtil {
    private static final String DEFAULT_PREFS = "sdk_preferences";

    private static SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    // Null when the key is absent.
    public static String getString(Context context, String key) {
        // A null default lets callers tell a missing key from a stored "".
        return getString(context, DEFAULT_PREFS, key, null);
    }

    public static String getString(Context context, String prefName, String key, String defaultValue) {
        return prefs(context, prefName).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_PREFS, key, value);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, DEFAULT_PREFS, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, DEFAULT_PREFS, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defaultValue) {
        return prefs(context, prefName).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_PREFS, key, value);
    }

    // True when the value was written to storage.
    public static boolean putBoolean(Context context, String prefName, String key, boolean value) {
        // commit blocks the calling thread until the write is done and reports failure as false.
        return prefs(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context, DEFAULT_PREFS).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context, DEFAULT_PREFS).edit().putInt(key, value).apply();
    }

    public static void removeKey(Context context, String key) {
        // Removing a missing key changes nothing.
        prefs(context, DEFAULT_PREFS).edit().remove(key).apply();
    }

    public static boolean containsKey(Context context, String key) {
        // True for a key of any stored type, not only strings.
        return prefs(context, DEFAULT_PREFS).contains(key);
    }
}
