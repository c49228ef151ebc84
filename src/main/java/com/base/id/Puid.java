package com.base.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.base.util.StringUtil;
import com.base.util.encrypt.MD5Util;

import java.util.UUID;

// Per-install device id, made as com.branelin.util.DeviceInfo.getPuid does and kept in the same
// preference: md5 of ANDROID_ID, or "uu" + md5 of a random UUID when there is none.
public class Puid {
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String PUID_KEY = "MyPuid";

    public static synchronized String getPuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String puid = prefs.getString(PUID_KEY, "");
        if (!isInvalid(puid)) {
            return puid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isInvalid(androidId)) {
            String s = UUID.randomUUID().toString() + "00000000000000000000000000000000000000000000000000000000";
            puid = "uu" + MD5Util.getMD5String(s.replace("-", ""));
        } else {
            puid = MD5Util.getMD5String(androidId);
        }
        prefs.edit().putString(PUID_KEY, puid).commit();
        return puid;
    }

    private static boolean isInvalid(String value) {
        return StringUtil.isBlank(value) || "null".equals(value);
    }
}
