// Stand-in for ByteDance AppLog's WhalerGameHelper: the play and ad events the SDK reports, dropped.
package com.bytedance.applog;

import java.util.HashMap;

/**
 * Each method has an empty body, so none of these play, coin or ad events is recorded, unlike
 * AppLog's helper.
 */
public class WhalerGameHelper {

    public enum Result {
        UNCOMPLETED, SUCCESS, FAIL
    }

    public static void adShow(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo) {
    }

    public static void adButtonClick(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo) {
    }

    public static void adShowEnd(String adUnit, String adType, String adName, String rewardType, HashMap<String, Object> extraInfo) {
    }

    public static void levelUp(int beforeLevel, int afterLevel, String reason, int duration, HashMap<String, Object> properties) {
    }

    public static void startPlay(String level, HashMap<String, Object> properties) {
    }

    public static void endPlay(String level, Result result, int score, HashMap<String, Object> properties) {
    }

    public static void getCoins(String item, String from, int amount, HashMap<String, Object> properties) {
    }

    public static void costCoins(String item, String to, int amount, HashMap<String, Object> properties) {
    }

    public static void gameInitInfo(int initLevel, String initRegion, int item, HashMap<String, Object> properties) {
    }
}
