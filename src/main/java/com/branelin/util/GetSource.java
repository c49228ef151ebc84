/*
 * Reads SDK settings from a JSON asset named sdkinfo.res, or failing that the first root asset
 * whose name starts with it. The file is re-read and re-parsed on every lookup, with nothing
 * cached. getPropertyContent returns an empty object when the file is missing or cannot be parsed,
 * so the key lookups then fall back to their defaults.
 */
package com.branelin.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.branelin.IPublic;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Returns the data in sdkinfo.res
 */

public class GetSource implements IPublic {
    private static final String FILE_PRE_NAME_CONFIGRATION = "sdkinfo.res";
    public static final String KEY_AD_TAG = "distributor";

    /**
     * Any exception, as well as a missing or non-boolean value, returns def.
     */
    public static boolean getBooleanngConfig(String key, boolean def, Context context) {
        try {
            JSONObject infoObj = getPropertyContent(context);
            if (null == infoObj) {
                return def;
            } else {
                return infoObj.optBoolean(key, def);
            }
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Returns the parsed object, or an empty one on any failure. Errors are printed, not thrown.
     */
    private static JSONObject getPropertyContent(Context context) {
        JSONObject infoObj = new JSONObject();
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        // An exception here is ignored on purpose, so the prefix scan below can still run.
        try {
            is = context.getAssets().open(FILE_PRE_NAME_CONFIGRATION);
        } catch (Throwable ex) {
        }

        try {
            if (null == is) {
                context.getAssets().list("");
                for (String name : context.getAssets().list("")) {
                    // A name such as "sdkinfo.res.json" matches. If several match, the order of
                    // list("") decides which one is read.
                    if (name.startsWith(FILE_PRE_NAME_CONFIGRATION)) {
                        is = context.getAssets().open(name);
                        break;
                    }
                }
                if (null == is) {
                    SdkLog.logError(("djtest not found configFile"));
                    throw new Exception("not found configFile");
                }
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Lines are joined without separators. That is harmless for JSON unless a string value
            // spans lines.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(line);
            }
            String jsonStr = sb.toString();
            infoObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so the exact and prefix-matched assets are both
            // released even when parsing fails.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return infoObj;
    }

    public static String getStringConfig(String key, Context context) {
        JSONObject infoObj = getPropertyContent(context);
        if (null == infoObj) {
            return null;
        } else {
            // optString returns "" for a missing key, so callers get "" rather than null in that
            // case.
            return infoObj.optString(key);
        }
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            // Stays "" when the package is not found.
            name = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
