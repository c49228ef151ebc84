package com.sdk.util;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers of the real-name screens: a double-tap guard, the log tag, the id-number shape
 * and the name/id pairs the server has refused.
 */
public class ClickThrottle {
    public static final String TAG = "RealName--";
    /**
     * 18 characters: area code, birth date (year 18xx-20xx or 3x), sequence, check digit or X/x.
     */
    public static final String ID_CARD_REGEX = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    /**
     * Each entry holds "name" and "idCard".
     */
    public static List<Map<String, String>> invalidIdCards = new ArrayList<>();

    private static long lastClickTime;

    /**
     * True when the previous accepted tap was less than interval ms ago; otherwise records this tap.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
