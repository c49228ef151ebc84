/*
 * Collects device and app attributes and a per-install id that persists. getInstance builds a new
 * object on every call. Its constructor captures package name, model, OS version, country,
 * language and manufacturer once, putting the literal "NULL" in place of empty or failing values.
 * androidId and macAddress are filled when their getters run. getPuid first looks for an id in the
 * MyPrefsFile preferences. If none is there, it hashes ANDROID_ID or a random UUID and stores the
 * result, so later calls and other instances return the same id.
 */
package com.branelin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /*************************************************************
     * UTILS
     *************************************************************/
    public boolean isInvalid(String aValue) {
        // Treats null, whitespace-only and lowercase "null" as invalid. The uppercase "NULL" used
        // as a placeholder in this class is not matched, which is why getPuid tests for it
        // separately.
        return null == aValue || 0 == aValue.trim().length() || "null".equals(aValue);
    }

    /**
     * @return Returns the androidId.
     */
    public String getAndroidId(Context context) {
        // Queries Settings.Secure again on each call and overwrites the field. Empty results and
        // exceptions both become "NULL".
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(androidId)) {
                androidId = "NULL";
            }
        } catch (Exception ex) {
            androidId = "NULL";
        }
        return androidId;
    }

    /**
     * getMacAddress
     */
    public String getMacAddress() {
        // The field starts as "NULL", so the first call scans the interfaces. Once a real address
        // is found, it is reused for the life of this instance.
        if (TextUtils.isEmpty(macAddress) || macAddress.equals("NULL")) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (null == intf || TextUtils.isEmpty(intf.getName())) {
                        continue;
                    }
                    // Only the interface named wlan0 is read. With no such interface, or no
                    // hardware address on it, the value stays "NULL".
                    if ("wlan0".equalsIgnoreCase(intf.getName())) {
                        StringBuilder buf = new StringBuilder();
                        byte[] byteAddr = intf.getHardwareAddress();
                        if (null != byteAddr && byteAddr.length > 0) {
                            for (byte aByteAddr : byteAddr) {
                                // Each byte becomes two uppercase hex digits and a colon. Bytes
                                // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed
                                // below, leaving "0A:FF".
                                buf.append(String.format("%02X:", aByteAddr));
                            }
                            // Remove last :
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            macAddress = buf.toString();
                            if (TextUtils.isEmpty(macAddress)) {
                                macAddress = "NULL";
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                macAddress = "NULL";
            }
        }
        return macAddress;
    }

    /**
     * getPuid
     */
    public String getPuid(Context context) {
        // Try to read the UUID
        String puid = readPrefs(context, MYPUID_KEY, MYPREFSNAME);
        // If we have a valid UUID, we return it
        if (!isInvalid(puid)) {
            // A stored id is returned as it is and never checked against the current ANDROID_ID.
            return puid;
        }
        String androidID = getAndroidId(context);
        // The "NULL" placeholder from getAndroidId also counts as missing here, because isInvalid
        // does not catch it.
        if (isInvalid(androidID) || "NULL".equals(androidID)) { // No ANDROID_ID, fallback on a generated
            // UUID
            UUID uuid = UUID.randomUUID();
            String s = uuid.toString();
            // After the dashes are removed, MD5 always gives 32 lowercase hex characters. The "uu"
            // prefix makes random-based ids 34 characters long, which sets them apart from
            // ANDROID_ID-based ones.
            s = s + "00000000000000000000000000000000000000000000000000000000";
            puid = "uu" + Md5Util.md5(s.replace("-", ""));
        } else {
            puid = Md5Util.md5(androidID);
        }

        // Saved so later calls take the early return above. If the write does not persist, the
        // next call derives the id again, and with a random UUID it will differ.
        writePrefs(context, MYPUID_KEY, puid, MYPREFSNAME);
        return puid;
    }

    /**
     * getPackageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * getOsVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * getLanguage
     */
    public String getLanguage() {
        return language;
    }

    /**
     * getModel
     */
    public String getModel() {
        return model;
    }

    /*********************************************************************************
     * PRIVATE
     *********************************************************************************/

    private static String readPrefs(Context pContext, String pKey, String pPrefsFileName) {
        // Returns "" for a missing key or a failure, and isInvalid treats "" as invalid.
        String result = "";
        try {
            SharedPreferences settings = pContext.getSharedPreferences(pPrefsFileName, Context.MODE_PRIVATE);
            result = settings.getString(pKey, "");
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Each value is read in its own try block, so one failure sets only that field to "NULL" and
     * the rest are still filled.
     */
    private void init(Context context) {

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            packageName = "NULL";
        }

        try {
            model = android.os.Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }

        try {
            osVersion = android.os.Build.VERSION.RELEASE;

            if (TextUtils.isEmpty(osVersion)) {
                osVersion = "NULL";
            }
        } catch (Exception e) {
            osVersion = "NULL";
        }

        try {
            // The locale is read once per instance, so a locale change later is seen only by a new
            // getInstance result.
            Locale locale = Locale.getDefault();
            country = locale.getCountry();
            language = locale.getLanguage();
            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }
            if (TextUtils.isEmpty(language)) {
                language = "NULL";
            }
        } catch (Exception ex) {
            country = "NULL";
            language = "NULL";
        }
        try {
            manufacturer = android.os.Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }
    }

    /**
     * commit() writes synchronously, so the id is on disk before getPuid returns.
     */
    private static boolean writePrefs(Context pContext, String pKey, String pValue, String pPrefsFileName) {
        boolean ok = false;
        try {
            SharedPreferences settings = pContext.getSharedPreferences(pPrefsFileName, Context.MODE_PRIVATE);
            settings.edit().putString(pKey, pValue).commit();
            ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    /*************************************************************
     * PRIVATE
     *************************************************************/
    private String packageName; /** set in constructor **/
    private String model; /** set in constructor **/
    private String osVersion; /** set in constructor **/
    private String country; /** set in constructor **/
    private String language; /** set in constructor **/
    private String manufacturer; /** set in constructor **/
    private String androidId; /** lazy loading **/
    /**
     * Starting as "NULL" rather than null still makes getMacAddress scan on its first call.
     */
    private String macAddress = "NULL"; /** lazy loading **/

    private final static String MYPREFSNAME = "MyPrefsFile";
    private final static String MYPUID_KEY = "MyPuid";

    private DeviceInfo(Context context) {
        init(context);
    }

    /**
     * There is no caching, so every call re-reads the system properties and starts with empty lazy
     * fields.
     */
    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public String getManufacturer() {
        return manufacturer;
    }

}
