/*
 * Gathers device descriptors (brand, model, OS release, default locale) into a string-keyed map,
 * writing the "NULL" placeholder when a value is empty or its read throws, and adds two
 * identifiers from FingerInfo only when they carry a real value. toJson wraps a freshly built map,
 * and the one instance is reached through getInstance.
 */
package com.branelin.sdk.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.base.device.FingerInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * The holder class is initialised on first access, so the instance is created lazily, and JVM
     * class-initialisation rules make that creation thread-safe.
     */
    public static DeviceInfo getInstance() {
        return DeviceInfoHolder.INSTANCE;
    }

    public Map<String, Object> getDeviceInfo(Context context) {
        FingerInfo finger = FingerInfo.getFinger(context);
        Map<String, Object> map = new HashMap<>();

        // Stands in for empty or failing reads, and identifiers equal to it are left out of the
        // map entirely.
        String NULL = "NULL";

        String brand;
        try {
            brand = android.os.Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = NULL;
            }
        } catch (Exception e) {
            brand = NULL;
        }
        map.put("brand", brand);

        String model;
        try {
            model = android.os.Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = NULL;
            }
        } catch (Exception e) {
            model = NULL;
        }
        map.put("model", model);

        map.put("system", "android");

        String release;
        try {
            release = Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(release)) {
                release = NULL;
            }
        } catch (Exception e) {
            release = NULL;
        }
        map.put("system_ver", release);

        String locale;
        try {
            // Language "en" with country "US" gives "en-US"; an empty country gives "en-", because
            // no emptiness check is made here.
            locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            locale = NULL;
        }
        map.put("locale", locale);

        // The idfa and android_id keys may be absent, so readers of the map must treat both as
        // optional.
        if (finger.getIdfa() != null && !finger.getIdfa().equals(NULL)) {
            map.put("idfa", finger.getIdfa());
        }
        if (finger.getAndroid_id(context) != null
                && !finger.getAndroid_id(context).equals(NULL)) {
            map.put("android_id", finger.getAndroid_id(context));
        }
        return map;
    }

    private DeviceInfo() {
    }

    public JSONObject toJson(Context context) {
        // A new map is built on every call, so the JSON reflects current values rather than a
        // snapshot.
        Map<String, Object> deviceInfo = getDeviceInfo(context);
        return new JSONObject(deviceInfo);
    }

    static class DeviceInfoHolder {
        static DeviceInfo INSTANCE = new DeviceInfo();
    }
}
