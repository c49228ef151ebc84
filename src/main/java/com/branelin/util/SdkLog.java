/*
 * Static wrapper around android.util.Log with the tag "sharesdk" and a threshold level. Each
 * method has a fixed rank (info 0, debug 2, error 4) and logs only when that rank is at least the
 * level. The default 0 shows all three. setLogLevel(3) keeps only errors, and 5 silences
 * everything.
 */
package com.branelin.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public final class SdkLog {
    private static String tag = "sharesdk";
    private static int level = 0;

    public static void setLogLevel(int lvl) {
        level = lvl;
    }

    public static void logError(String msg) {
        if (4 >= level) {
            // A null message is replaced with "info null" so that error output is never dropped.
            if (null != msg) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, "info null");
            }
        }
    }

    public static void logInfo(String msg) {
        if (0 >= level) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        if (2 >= level) {
            Log.d(tag, msg);
        }
    }

    public static void logThrowable(Throwable tr) {
        logError(formatThrowable(tr));
    }

    /**
     * Builds "Caused By:" plus the exception's toString, then one "File(line):Class:method" line
     * per stack frame. For an InvocationTargetException, the wrapped exception's trace is appended
     * recursively, so the real cause behind a reflective call is shown too. A null throwable gives
     * "Exception null".
     */
    public static String formatThrowable(Throwable tr) {
        if (null == tr) {
            return "Exception null";
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Caused By:" + tr.toString());
        msg.append("\n");
        StackTraceElement[] stes = tr.getStackTrace();
        for (StackTraceElement ste : stes) {
            msg.append(ste.getFileName());
            msg.append("(");
            msg.append(ste.getLineNumber());
            msg.append("):");
            msg.append(ste.getClassName());
            msg.append(":");
            msg.append(ste.getMethodName());
            msg.append("\n");
        }
        if (tr instanceof InvocationTargetException) {
            msg.append(formatThrowable(((InvocationTargetException) tr).getTargetException()));
        }
        return msg.toString();
    }


}
