/*
 * Decides whether an event is also forwarded through InternalInitUtil. sendEvent first builds the
 * final name: when the incoming name is exactly one of the prefixes, it appends the map's "level"
 * value. isTrackedEvent then checks that name against the fixed allow-list. Only on a match are
 * the name and the original map passed to logAFEvent, reportEvent and trackEvent. Both arrays are
 * static and never written after initialisation, so the class keeps no changing state.
 */
package com.branelin.core;

import android.content.Context;

import com.base.util.LogUtil;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.info.SdkInfo;

import java.util.Map;

/**
 * 特定Event处理在这里
 */

public class AdditionEvents {

    /**
     * 根据eventname，确定是否发送日志，如果存在则判断是否有附加的参数需要发送给指定平台
     */
    private static String[] eventNames = {
            "roleLevel10",
            "roleLevel20",
            "roleLevel30",
            "roleLevel40",
            "roleLevel50",
            "roleLevel60",
            "roleLevel70",
            "roleLevel80",
            "roleLevel90",
            "roleLevel100",
            "roleLevel110",
            "roleLevel120",
            "roleLevel130",
            "roleLevel140",
            "roleLevel150",
            "addToPayment",
            "purchase",
            "vipLevel1",
            "vipLevel2",
            "vipLevel3",
            "vipLevel4",
            "vipLevel5",
            "vipLevel6",
            "vipLevel7",
            "vipLevel8",
            "vipLevel9",
            "vipLevel10",
            "vipLevel11",
            "vipLevel12",
            "vipLevel13",
            "vipLevel14",
            "vipLevel15",
            "tutorialflowlv2",
            "tutorialflowlv3",
            "tutorialflowlv4",
            "tutorialflowlv7",
            "tutorialflowlv9",
            "tutorialflowlv10",
            "tutorialflowlv11",
            "tutorialflowlv14",
            "tutorialflowlv15",
            "tutorialflowlv19",
            "tutorialflowlv20",
            "tutorialflowlv21",
            "tutorialflowlv24",
            "tutorialComplete",
            "1dayRetention",
            "3dayRetention",
            "7dayRetention",
            "joinTheAlliance",
            "castleLevel1",
            "castleLevel2",
            "castleLevel3",
            "castleLevel4",
            "castleLevel5",
            "castleLevel6",
            "castleLevel7",
            "castleLevel8",
            "castleLevel9",
            "castleLevel10",
            "getMarried",
    };

    /**
     * Exact base names that carry their level in the map rather than in the name; each has
     * numbered entries in eventNames.
     */
    private static String[] eventPrefixes = {
            "roleLevel", "vipLevel", "tutorialflowlv", "castleLevel"
    };

    public static void sendEvent(Context context, String eventName, Map entryValue) {
        String newEventName = eventName;
        for (String str : eventPrefixes) {
            // The match is on the whole name, not a prefix test: "roleLevel" with level 20 becomes
            // "roleLevel20", while "roleLevel20" passed in stays as it is. A map without "level"
            // yields "roleLevelnull", which is not listed and so is not sent; a null map leaves
            // the bare prefix, which is also not listed.
            if (str.equals(eventName)) {
                if (entryValue != null) {
                    newEventName += entryValue.get("level");
                }
            }
        }

        LogUtil.i("AdditionEvents onEvents eventName:" + newEventName);

        // The check uses the rewritten name, so "tutorialflowlv" with level 5 gives
        // "tutorialflowlv5", which is absent from the list and gets only the "no send" log.
        if (isTrackedEvent(newEventName, context)) {
            LogUtil.d("AdditionEvents onEvents send");
            InternalInitUtil.logAFEvent(context, newEventName, entryValue);
            InternalInitUtil.reportEvent(context, newEventName, entryValue);
            InternalInitUtil.trackEvent(context, newEventName, entryValue);
        } else {
            LogUtil.d("AdditionEvents onEvents no send");
        }
    }

    private static boolean isTrackedEvent(String event, Context context) {
        SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context);
        // Linear, case-sensitive scan; the first exact match returns true.
        for (String str : eventNames) {
            if (str.equals(event)) {
                return true;
            }
        }
        return false;
    }
}
