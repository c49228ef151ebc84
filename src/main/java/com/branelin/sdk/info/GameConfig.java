/*
 * Holds game-level settings (content version, custom parameters, role id) in one process-wide
 * instance. update merges typed values from a caller's map. setRoleId sets the id in memory,
 * persists it to preferences, publishes it as a global logging parameter and logs an event.
 * loadRoleId reads the persisted id back without touching the in-memory field, and
 * buildInfo/toJson report the version with package details.
 */
package com.branelin.sdk.info;

import android.content.Context;

import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameConfig {
    String gameVersion;
    Map<String, String> customParams;
    String roleId;

    /**
     * A null map is ignored, and a key whose value has the wrong type leaves its field unchanged,
     * so a partial map keeps earlier values.
     */
    public void update(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Object gameVersionObj = map.get("gameContentVersion");
        Object customParamsObj = map.get("custom");
        if (gameVersionObj != null && gameVersionObj instanceof String) {
            gameVersion = (String) gameVersionObj;
        }
        if (customParamsObj != null && customParamsObj instanceof Map) {
            customParams = (Map<String, String>) customParamsObj;
        }
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }

    private final String prefName = "pref_game_config";
    private final String roleIdKey = "role_id";

    /**
     * Because update assigns only after an instanceof check, which rejects null, the version and
     * custom parameters never become null after these defaults.
     */
    private GameConfig() {
        gameVersion = "";
        customParams = new HashMap<>();
        roleId = "";
    }

    /**
     * A blank id is not written, so the stored value keeps the last non-blank id even when the
     * in-memory field was set blank.
     */
    private void saveRoleId(Context context, String roleId) {
        if (StringUtil.isBlank(roleId)) {
            return;
        }
        PreferencesUtil.putString(context, prefName, roleIdKey, roleId);
    }

    public Map<String, Object> buildInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        // Reads through getInstance rather than this; with a private constructor and one holder,
        // both refer to the same object.
        map.put("game_version", getInstance().getGameVersion());
        // A null context gives empty strings for both package fields instead of throwing.
        map.put("package_name", context == null ? "" : context.getPackageName());
        map.put("package_version", context == null ? "" : FingerInfo.getFinger(context).getSelfvc());
        return map;
    }

    public JSONObject toJson(Context context) {
        Map<String, Object> gameInfo = buildInfo(context);
        return new JSONObject(gameInfo);
    }

    /**
     * The field is set first, then persisted, then pushed to the logging globals, and finally
     * reported as an SDK event.
     */
    public void setRoleId(Context context, final String roleId) {
        this.roleId = roleId;
        saveRoleId(context, roleId);
        JMData.setGlobalParam("cp_account_id", roleId);
        BranelinSDKEvents.logSDKInfo("SDK_setRoleId",
                new HashMap<String, Object>() {{
                    put("roleId", roleId);
                }}
                , new BranelinSDKModuleInfo("sdk", "gameconfig"));
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * Returns "" when nothing was stored; the roleId field is left unchanged, so getRoleId still
     * returns only what setRoleId assigned in this process.
     */
    public String loadRoleId(Context context) {
        return PreferencesUtil.getString(context, prefName, roleIdKey, "");
    }

    static class GameConfigHolder {
        static GameConfig INSTANCE = new GameConfig();
    }

    public static GameConfig getInstance() {
        return GameConfigHolder.INSTANCE;
    }
}
