/*
 * Filters analytics events and forwards the accepted ones to Logger's AF, Firebase and Facebook
 * methods. logEvent reads the game_id config on its first call and reuses it. It then passes every
 * event to HMHelper and chooses rules by game id. For three listed games it appends the "level"
 * value to level-prefix events, then accepts role levels ending in zero or listed milestones. For
 * six listed games it counts boss-kill battle returns within 24 hours of the first one. Events not
 * yet accepted are checked against the list shared by all games, and anything still unaccepted is
 * only logged locally and dropped.
 */
package com.branelin.addition_event;

import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OnEventManager {
    /**
     * Created lazily by getInstance; everything logEvent keeps between calls is static, not held
     * on the instance.
     */
    private static OnEventManager instance;

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static OnEventManager getInstance() {
        if (instance == null) {
            synchronized (OnEventManager.class) {
                if (instance == null) {
                    instance = new OnEventManager();
                }
            }
        }
        return instance;
    }

    private OnEventManager() { }

    /**
     * Read from SDK config on the first logEvent call and reused after that; if the config returns
     * null, it is read again on the next call.
     */
    private static String gameId = null;
    // event names that get the "level" value appended
    private static final String[] PREFIX_EVENTNAME = {
            "roleLevel",
            "vipLevel",
            "tutorialflowlv",
            "castleLevel",
    };
    // milestone events sent for the level-based games
    private static final String[] CALLBACK_EVENTS_NEED_NEEDING = {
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
    // events sent for every game
    private static final String[] CALLBACK_AND_HIS_EVENTS_NEED_NEEDING = {
            "first_open",
            "login_retentionDay1",
            "login_retentionDay3",
            "login_retentionDay7",
            "login",
            "retentionDay1",
            "retentionDay3",
            "retentionDay7",
            "ad_view",
            "ad_click",
            "addToPayment",
            "purchase",
            "first_app_launch",
            "activate_app",
            "first_pay",
    };

    /**
     * A null eventValues is replaced with an empty map so the lookups below never see null. The
     * method returns early in three cases: a pass_level milestone, first_app_launch or
     * activate_app (sent to Facebook only), and an event no rule accepts.
     */
    public void logEvent(Context context, String eventName, Map eventValues) {

        if(gameId == null) {
            gameId = SDKConfigManager.getInstance().getStringConfig("game_id", context);
        }

        if(eventValues == null){
            eventValues = new HashMap();
        }
        HMHelper.getInstance().logHm(context, eventName, eventValues);

        boolean isLevelValid = false;
        if("yuanyou_qingyunjue2".equals(gameId) || "kb_swordlight".equals(gameId) || "xmkoudai_mushroom".equals(gameId)) {
            for(String prefixEventName : PREFIX_EVENTNAME ) {
                if(prefixEventName.equals(eventName)) {
                    // Appends the raw value, e.g. roleLevel with level 20 becomes "roleLevel20"; a
                    // missing key appends the text "null".
                    eventName += eventValues.get("level");
                    break;
                }
            }

            // role levels that are multiples of ten
            if(eventName.contains("roleLevel") && eventName.endsWith("0")) {
                // contains rather than equals, so roleLevel30 passes while roleLevel35 does not.
                isLevelValid = true;
            }

            // 发送特殊事件（里程碑事件）
            for(String esEventName : CALLBACK_EVENTS_NEED_NEEDING) {
                // Exact match after the suffix was added: vipLevel with level 3 becomes vipLevel3,
                // which is listed, but castleLevel with level 11 becomes castleLevel11, which is
                // not.
                if (esEventName.equals(eventName)) {
                    isLevelValid = true;
                    break;
                }
            }
        }else if(("chenzong_vampiregat".equals(gameId) || "chenzong_vampirehwt".equals(gameId) || "chenzong_vampirejp".equals(gameId)|| "chenzong_spaceagent".equals(gameId)
                || "chenzong_feituhw".equals(gameId) || "chenzong_spacehw".equals(gameId)) && "No9_battle_return".equals(eventName)){

            // Wall-clock milliseconds, the same value as System.currentTimeMillis().
            long nowTimer = new Date(System.currentTimeMillis()).getTime();
            // 获取存储的时间
            long saveTimer = PreferencesUtil.getLong(context,"24hours_active") ;
            // The code treats -1 as no stored start time, so the first battle return starts the
            // 24-hour window and falls inside it.
            if(saveTimer == -1){
                PreferencesUtil.putLong(context,"24hours_active",nowTimer);
                saveTimer = nowTimer ;
            }

            // 判断时限
            if( (nowTimer - saveTimer) <= 24 * 60 * 60 * 1000){
                // Only boss kills count, and the cast requires bosskill to hold a Boolean. Once
                // the 24-hour window has passed, the counter is no longer touched.
                if("No9_battle_return".equals(eventName) && eventValues != null && eventValues.get("bosskill") != null &&  (Boolean)eventValues.get("bosskill") )
                {
                    int level = PreferencesUtil.getInt(context, "pass_level" , 0);
                    // The counter is saved after every boss kill: a stored 3 becomes 4, which
                    // sends pass_level_4 and returns, while 4 becomes 5 and is only saved.
                    level ++ ;
                    if(level == 4 || level == 6 || level == 8 || level == 10){
                        PreferencesUtil.putInt(context, "pass_level", level);
                        String event = "pass_level_" + level;
                        Logger.logAFEvent(context,event,null);
                        Logger.logFirebaseEvent(context,event,null);
                        // The milestone replaces the original event, so nothing more is sent for
                        // this call.
                        return;
                    }else {
                        PreferencesUtil.putInt(context, "pass_level", level);
                    }
                }
            }
        }

        // 需要日志回调的，和需要统计的事件
        if(!isLevelValid) {
            // The 24hours_ad test does not use the loop variable, so any name containing it is
            // accepted on the first pass; the list entries themselves must match exactly.
            for (String esEventName : CALLBACK_AND_HIS_EVENTS_NEED_NEEDING) {
                if (esEventName.equals(eventName) || eventName.contains("24hours_ad")) {
                    // These two events go to Facebook only and skip the local log line.
                    if("first_app_launch".equals(eventName) || "activate_app".equals(eventName)){
                        Logger.logFacebookEvent(context,eventName,eventValues);
                        return;
                    }
                    isLevelValid = true;
                    break;
                }
            }
        }

        // At this point isLevelValid means the event passed one of the filters above.
        if(!isLevelValid) {
            LogUtil.d("addition_event", "AdditionEvents onEvents can't send:" + eventName);
            return;
        } else {
            LogUtil.d("addition_event", "AdditionEvents onEvents send:" + eventName);
        }

        // Accepted events go to all three loggers under their possibly suffixed name, e.g.
        // roleLevel20.
        Logger.logAFEvent(context, eventName, eventValues);
        Logger.logFirebaseEvent(context, eventName, eventValues);
        Logger.logFacebookEvent(context, eventName, eventValues);
    }
}
