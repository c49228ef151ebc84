package com.sdk.ui_realname;

import android.app.Activity;

import com.base.util.LogUtil;
import com.sdk.ui_realname.alzheimers.AlzheimersRealNameUI;
import com.sdk.ui_realname.portrait.PTRealName;
import com.ui.core.utils.ConfigManager;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Picks the real-name screen by the "UI_Module" value of sdkinfo.res: the alzheimers flow for
 * "alzheimers", the portrait screen otherwise. Recharge checks always use the portrait screen's
 * check, the only one the alzheimers flow lacks.
 */
public class RealNameUIManager {
    private static final String ALZHEIMERS = "alzheimers";

    /**
     * Agreement pages from sdkinfo.res ('user_protocol', 'privacy_protocol'), read on each start.
     */
    public static String userProtocol;
    public static String privacyProtocol;

    /**
     * The year whose holiday list the screens fetch.
     */
    public int year = Calendar.getInstance().get(Calendar.YEAR);

    private static final RealNameUIManager instance = new RealNameUIManager();

    public static RealNameUIManager getInstance() {
        return instance;
    }

    private RealNameUIManager() {
    }

    /**
     * onlineCheck (the plugins' canExit): true checks a minor's play time by the server's heartbeat,
     * false by the local 20:00-21:00 window.
     */
    public void start(boolean onlineCheck, Activity activity, RealNameListener listener) {
        String module = "";
        if (activity != null) {
            JSONObject config = ConfigManager.getPropertyContent(activity);
            userProtocol = config.optString("user_protocol");
            privacyProtocol = config.optString("privacy_protocol");
            module = ConfigManager.getStringConfig(ConfigManager.ConfigName.UI_MODULE, activity, "");
        }
        LogUtil.d("RealNameUIManager UI_Module: " + module);
        year = Calendar.getInstance().get(Calendar.YEAR);
        if (ALZHEIMERS.equals(module)) {
            AlzheimersRealNameUI.getInstance().show(onlineCheck, activity, listener);
        } else {
            PTRealName.getInstance().startRealNameCheck(onlineCheck, activity, listener);
        }
    }

    public void recharge(Activity activity, int money, RealNameListener listener) {
        PTRealName.getInstance().startRechargeCheck(activity, money, listener);
    }
}
