/*
 * Each logging method checks the one static level against the android.util.Log constants and logs
 * under a single tag; the tag-taking forms fold their tag into the message. The default is INFO,
 * so d output is dropped until the level is lowered.
 */
package com.base.util;

import android.util.Log;

// android.util.Log with one level for the whole SDK: a message shows when its level is at least
// the set one, so setLevel(0) shows everything.
public class LogUtil {
    private static final String TAG = "BranelinSDK";
    private static int level = Log.INFO;

    public interface PrintOut {
        void outPut(String tag, String msg);
    }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static int getLogLevel() {
        return level;
    }

    public static void d(String msg) {
        if (level <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        // For example, d("Net", "ok") logs "Net: ok".
        d(tag + ": " + msg);
    }

    public static void i(String msg) {
        if (level <= Log.INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        i(tag + ": " + msg);
    }

    public static void e(String msg) {
        if (level <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        e(tag + ": " + msg);
    }

    public static void e(Throwable t) {
        if (level <= Log.ERROR) {
            // The throwable's toString is the message, with its stack trace attached.
            Log.e(TAG, t.toString(), t);
        }
    }

    public static void e(String msg, Throwable t) {
        if (level <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }
}
