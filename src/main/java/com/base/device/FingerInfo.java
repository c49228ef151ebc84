/*
 * Collects device, locale, screen, storage, package and network attributes into one lazily created
 * instance and turns them into JSON. The constructor runs initFinger once. Most reads are wrapped
 * so that a failure or an empty value stores "NULL", "0" or 0 instead of throwing. toJsonStrong
 * and FromJsonString both walk every non-static, non-final declared field, so adding or renaming a
 * field changes the JSON keys. Some values are resolved later: getImei, getAndroid_id and
 * getMacAddress query again while unset, the OAID arrives through a callback, and complete()
 * fetches the advertising id in the background and reports through CompleteListener.
 */
package com.base.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.base.getfa.AdvertisingIdClient;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.MiitHelper;
import com.base.util.PackageUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.app.NetworkUtil;
import com.base.util.app.StorageUtil;
import com.base.util.io.FileUtils;
import com.base.util.io.PreferencesUtil;
import com.bun.miitmdid.core.JLibrary;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerInfo {

    /**
     * Created on the first getFinger call and never cleared in this class, so every later
     * getFinger caller shares the values collected by that first construction.
     */
    private static FingerInfo mInstance;
    String imei;
    String lang;
    String country;
    float mPkgName;
    String brand;
    String os_release;
    String min_sdk;
    String android_id;
    String locale;
    String model;
    String serialno;
    String os_bid;
    String manufacturer;
    String product;
    String cpu_abi;
    String rom_display;
    String device;
    String fingerprint;
    String bootloader;
    String board;
    String imsi;
    String dsws;
    String phonenum;
    String phonetype;
    String simserialnumber;
    String simcountryiso;
    String simoperator;
    String simoperatorname;
    String simstate;
    String voicemailnumber;
    String networkcountryiso;
    String networkoperator;
    String networkoperatorname;
    String networktype;
    String externalStoragePermissionState;
    String isWifi;
    String wifiadess;
    String bluetoothadess;
    String screensize, screendensity, getcid, getlac, uid;
    String zt, zl, zg, selfpn, selfvc;
    String allow3rdInstall;
    String inV;
    // 磁盘空间大小：
    long innerSDcardTotalSize = 0;
    /**
     * Each of the four sizes defaults to 0 and is reset to 0 when its StorageUtil call throws, so
     * a 0 here cannot be told apart from a failed read.
     */
    long innerSDcardAvailableSize = 0;
    long extSDcardTotalSize = 0;
    long extSDcardAvailableSize = 0;
    /**
     * Static and volatile because it is written by the background lookup in complete() and read on
     * other threads by the watchdog and by initFinger. Once any lookup succeeds, later complete()
     * calls and new instances see it.
     */
    public static volatile String tmpIdfa;
    String idfa;
    boolean isVPN = false;
    /**
     * Starts as "NULL" so that the first getMacAddress call runs the interface scan; it is never
     * filled during construction.
     */
    private String mac = "NULL";
    /**
     * Set only by the MiitHelper callback, setOAID or JSON restore, so it can still be null right
     * after construction.
     */
    private String oaid;
    /**
     * Filled only through setCustomUid or FromJsonString; nothing in the collection path writes
     * it.
     */
    private String customUid;


    /**
     * Becomes true when the ad-id lookup or the watchdog in complete() finishes. A later
     * complete() call then reports at once without a new lookup.
     */
    boolean completed = false;

    /**
     * Used by FromJsonString so that restoring from JSON queries nothing on the device; every
     * field keeps its initializer until the matching key is copied in.
     */
    FingerInfo() {
    }


    /**
     * Private, so instances with live data come only from getFinger; all collection happens inside
     * this call.
     */
    private FingerInfo(Context context) {
        initFinger(context);
    }

    /**
     * Each attribute has its own try block, so one failed read never stops the rest. The JLibrary
     * setup runs first, before the OAID request at the end of the method.
     */
    private void initFinger(final Context context) {
        //region miit sdk
        try {
            // When the library is absent, Class.forName throws ClassNotFoundException, so
            // InitEntry is skipped and only a log line remains.
            Class.forName("com.bun.miitmdid.core.JLibrary");
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            Log.e("FingerTrack", "MSA init error:" + e);
        }
        //endregion

        //手机品牌
        try {
            brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                brand = "NULL";
            }
        } catch (Exception e) {
            brand = "NULL";
        }
        //手机型号
        try {
            model = android.os.Build.MODEL;
            if (TextUtils.isEmpty(model)) {
                model = "NULL";
            }
        } catch (Exception e) {
            model = "NULL";
        }
        //手机Ro Serialno
        try {
            // SystemProperties is reached through reflection. invoke ignores the receiver for a
            // static method, and any reflective failure leaves "NULL".
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialno = (String) get.invoke(c, "ro.serialno");
            if (TextUtils.isEmpty(serialno)) {
                serialno = "NULL";
            }
        } catch (Exception e) {
            serialno = "NULL";
        }

        //取语言和国家
        try {
            // Produces a value such as "en-US". Unlike most fields, it has no "NULL" fallback and
            // stays null if this throws.
            locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a freshly built instance this is always null, so the query runs. A blank or missing
        // result is left as is, and getAndroid_id later replaces it with a stored or generated id.
        if (this.android_id==null) {
            //系統下get方式
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }

        //os版本
        try {
            os_release = android.os.Build.VERSION.RELEASE;
            if (TextUtils.isEmpty(os_release)) {
                os_release = "NULL";
            }
        } catch (Exception e) {
            os_release = "NULL";
        }
        //系统SDK版本
        try {
            // The SDK level as text, for example "30"; SDK_INT further down gives the same number
            // as an int.
            min_sdk = Build.VERSION.SDK;
            if (TextUtils.isEmpty(min_sdk)) {
                min_sdk = "NULL";
            }
        } catch (Exception e) {
            min_sdk = "NULL";
        }
        //手机Build ID
        try {
            os_bid = android.os.Build.ID;
            if (TextUtils.isEmpty(os_bid)) {
                os_bid = "NULL";
            }
        } catch (Exception e) {
            os_bid = "NULL";
        }
        //手机厂商名字
        try {
            manufacturer = android.os.Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = "NULL";
            }
        } catch (Exception e) {
            manufacturer = "NULL";
        }
        //手机通用产品名称
        try {
            product = android.os.Build.PRODUCT;
            if (TextUtils.isEmpty(product)) {
                product = "NULL";
            }
        } catch (Exception e) {
            product = "NULL";
        }
        //手机CPU指令集
        try {
            cpu_abi = android.os.Build.CPU_ABI;
            if (TextUtils.isEmpty(cpu_abi)) {
                cpu_abi = "NULL";
            }
        } catch (Exception e) {
            cpu_abi = "NULL";
        }
        //手机ROM系统版本名称
        try {
            rom_display = android.os.Build.DISPLAY;
            if (TextUtils.isEmpty(rom_display)) {
                rom_display = "NULL";
            }
        } catch (Exception e) {
            rom_display = "NULL";
        }
        //手机设备名称
        try {
            device = android.os.Build.DEVICE;
            if (TextUtils.isEmpty(device)) {
                device = "NULL";
            }
        } catch (Exception e) {
            device = "NULL";
        }
        //手机标识代码
        try {
            fingerprint = android.os.Build.FINGERPRINT;
            if (TextUtils.isEmpty(fingerprint)) {
                fingerprint = "NULL";
            }
        } catch (Exception e) {
            fingerprint = "NULL";
        }

        // 以下电话信息不再采集：tm 为 null，调用抛出异常后取 "NULL"
        //手机IMEI号
        imei = "NULL";
        try {
            TelephonyManager tm = null;
            imei = tm.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "NULL";
            }
        } catch (Exception e) {
            imei = "NULL";
        }

        //国际移动用户识别码
        try {
            TelephonyManager tm = null;
            imsi = tm.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "NULL";
            }
        } catch (Exception e) {
            imsi = "NULL";
        }

        //软件设备的版本
        try {
            TelephonyManager tm = null;
            dsws = tm.getDeviceSoftwareVersion();
            if (TextUtils.isEmpty(dsws)) {
                dsws = "NULL";
            }
        } catch (Exception e) {
            dsws = "NULL";
        }
        //手机电话号码
        try {
            TelephonyManager tm = null;
            phonenum = tm.getLine1Number();
            if (TextUtils.isEmpty(phonenum)) {
                phonenum = "NULL";
            }
        } catch (Exception e) {
            phonenum = "NULL";
        }
        //手机类型：
        try {
            TelephonyManager tm = null;
            phonetype = Integer.toString(tm.getPhoneType());
            if (TextUtils.isEmpty(phonetype)) {
                phonetype = "NULL";
            }
        } catch (Exception e) {
            phonetype = "NULL";
        }
        //SIM卡序列号
        try {
            TelephonyManager tm = null;
            simserialnumber = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(simserialnumber)) {
                simserialnumber = "NULL";
            }
        } catch (Exception e) {
            simserialnumber = "NULL";
        }
        //提供sim卡国家代码
        try {
            TelephonyManager tm = null;
            simcountryiso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(simcountryiso)) {
                simcountryiso = "NULL";
            }
        } catch (Exception e) {
            simcountryiso = "NULL";
        }
        //提供sim卡网络号
        try {
            TelephonyManager tm = null;
            simoperator = tm.getSimOperator();
            if (TextUtils.isEmpty(simoperator)) {
                simoperator = "NULL";
            }
        } catch (Exception e) {
            simoperator = "NULL";
        }
        //SIM卡运营商名称：
        try {
            TelephonyManager tm = null;
            simoperatorname = tm.getSimOperatorName();
            if (TextUtils.isEmpty(simoperatorname)) {
                simoperatorname = "NULL";
            }
        } catch (Exception e) {
            simoperatorname = "NULL";
        }
        //SIM卡状态
        try {
            TelephonyManager tm = null;
            simstate = Integer.toString(tm.getSimState());
            if (TextUtils.isEmpty(simstate)) {
                simstate = "NULL";
            }
        } catch (Exception e) {
            simstate = "NULL";
        }
        //SIM卡语音邮件的编号
        try {
            TelephonyManager tm = null;
            voicemailnumber = tm.getVoiceMailNumber();
            if (TextUtils.isEmpty(voicemailnumber)) {
                voicemailnumber = "NULL";
            }
        } catch (Exception e) {
            voicemailnumber = "NULL";
        }
        //确定网络的国家代码
        try {
            TelephonyManager tm = null;
            networkcountryiso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(networkcountryiso)) {
                networkcountryiso = "NULL";
            }
        } catch (Exception e) {
            networkcountryiso = "NULL";
        }
        //数字网络运营商GSM码
        try {
            TelephonyManager tm = null;
            networkoperator = tm.getNetworkOperator();
            if (TextUtils.isEmpty(networkoperator)) {
                networkoperator = "NULL";
            }
        } catch (Exception e) {
            networkoperator = "NULL";
        }
        //网络的运营商名称
        try {
            TelephonyManager tm = null;
            networkoperatorname = tm.getNetworkOperatorName();
            if (TextUtils.isEmpty(networkoperatorname)) {
                networkoperatorname = "NULL";
            }
        } catch (Exception e) {
            networkoperatorname = "NULL";
        }
        //当前活动网络的类型
        try {
            TelephonyManager tm = null;
            networktype = Integer.toString(tm.getNetworkType());
            if (TextUtils.isEmpty(networktype)) {
                networktype = "NULL";
            }
        } catch (Exception e) {
            networktype = "NULL";
        }
        //SD权限
        //sdk版本+权限
        externalStoragePermissionState = String.valueOf(Build.VERSION.SDK_INT) + "-";
        // Runtime permission checks exist only from API 23 (M). Older levels grant at install
        // time, so they get "true". Example: API 22 gives "22-true", and API 30 without the grant
        // gives "30-false".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            externalStoragePermissionState += (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        } else {
            externalStoragePermissionState += "true";
        }
        //Wifi地址
        wifiadess = "NULL";
        try {
            // "1" when NetworkUtil reports a Wi-Fi connection, "0" otherwise or on any exception.
            isWifi = NetworkUtil.isWifiConnected(context) ? "1" : "0";
        } catch (Exception e) {
            isWifi = "0";
        }

        //蓝牙地址
        bluetoothadess = "NULL";
        // dm stays null when the window service lookup fails. The screen blocks below then throw a
        // NullPointerException on dm and fall back to "NULL".
        DisplayMetrics dm = null;
        //获取屏幕的参数，尺寸和密度
        try {
            dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            dm = null;
        }

        try {
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Width then height in pixels joined by "*", for example "1080*2340".
            screensize = Integer.toString(screenWidth) + "*" + Integer.toString(screenHeight);
            if (TextUtils.isEmpty(screensize)) {
                screensize = "NULL";
            }
        } catch (Exception e) {
            screensize = "NULL";
        }
        try {
            // The logical density factor as text, for example "2.75".
            String density = Float.toString(dm.density);
            screendensity = density;
            if (TextUtils.isEmpty(screendensity)) {
                screendensity = "NULL";
            }
        } catch (Exception e) {
            screendensity = "NULL";
        }
        getcid = "NULL";
        getlac = "NULL";
        try {
            // A failed Puid lookup gives "NULL". This value also ends getMobileSummary.
            uid = Puid.getPuid(context);
        } catch (Exception e) {
            uid = "NULL";
        }
        try {
            //主板
            board = Build.BOARD;
            if (TextUtils.isEmpty(board)) {
                board = "NULL";
            }
        } catch (Exception e) {
            board = "NULL";
        }
        try {
            //手机启动程序版本号
            bootloader = Build.BOOTLOADER;
            if (TextUtils.isEmpty(bootloader)) {
                bootloader = "NULL";
            }
        } catch (Exception e) {
            bootloader = "NULL";
        }
        try {
            //手机指定地区的国家
            Locale l = Locale.getDefault();
            // Country and language are stored separately here, in addition to the combined locale
            // string above, each with its own "NULL" fallback.
            country = l.getCountry();
            //手机指定地区的语言
            lang = l.getLanguage();
            if (TextUtils.isEmpty(country)) {
                country = "NULL";
            }
            if (TextUtils.isEmpty(lang)) {
                lang = "NULL";
            }
        } catch (Exception e) {
            country = "NULL";
            lang = "NULL";
        }

        try {
            selfpn = context.getPackageName();
        } catch (Exception e) {
            selfpn = "NULL";
        }
        try {
            // If PackageUtil returns null, reading versionCode throws and selfvc becomes "NULL".
            PackageInfo pi = PackageUtil.getPackageInfo(context, selfpn);
            selfvc = String.valueOf(pi.versionCode);
        } catch (Exception e) {
            selfvc = "NULL";
        }

        try {
            // Copies an ad id that an earlier complete() call already fetched; otherwise idfa
            // starts as "NULL" until complete() sets it.
            if (tmpIdfa != null) {
                idfa = tmpIdfa;
            } else {
                idfa = "NULL";
            }
        } catch (Exception e) {
        }

        // 允许第三方安装应用
        try {
            // The secure setting read as an int with default 0 and stored as text, so an unset
            // value gives "0".
            allow3rdInstall = String.valueOf(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0));
        } catch (Exception e) {
            allow3rdInstall = "0";
        }

        // inV is null on a new instance, so this runs. Two marker files named FG_AV are checked,
        // one under the package data directory and one in the cache directory. The cache file is
        // read second, so its non-empty content wins. When either file exists but neither gives
        // text, the result is "InV"; when neither exists it is "notInV"; any other exception gives
        // "unknow".
        try {
            // is InV app
            boolean isInV = false;
            if (TextUtils.isEmpty(inV)) {
                // The path is built from the package name directly rather than from a Context
                // directory call.
                File fa = new File("/data/data/" + context.getPackageName(), "FG_AV");
                if (fa.exists()) {
                    try {
                        String verified = FileUtils.readFileAsString(fa.getAbsolutePath());
                        if (!TextUtils.isEmpty(verified)) {
                            inV = verified;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isInV = true;
                }
                File fb = new File(context.getCacheDir(), "FG_AV");
                if (fb.exists()) {
                    try {
                        String verified = FileUtils.readFileAsString(fb.getAbsolutePath());
                        if (!TextUtils.isEmpty(verified)) {
                            inV = verified;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isInV = true;
                }
                if (TextUtils.isEmpty(inV)) {
                    if (isInV) {
                        inV = "InV";
                    } else {
                        inV = "notInV";
                    }
                }
            }
        } catch (Exception e) {
            inV = "unknow";
        }
        try {
            innerSDcardTotalSize = StorageUtil.getInnerSDcardTotalSize(context);
        } catch (Exception e) {
            innerSDcardTotalSize = 0;
        }
        try {
            innerSDcardAvailableSize = StorageUtil.getInnerSDcardAvailableSize(context);
        } catch (Exception e) {
            innerSDcardAvailableSize = 0;
        }
        try {
            extSDcardTotalSize = StorageUtil.getExtSDcardTotalSize(context);
        } catch (Exception e) {
            extSDcardTotalSize = 0;
        }
        try {
            extSDcardAvailableSize = StorageUtil.getExtSDcardAvailableSize(context);
        } catch (Exception e) {
            extSDcardAvailableSize = 0;
        }
        try {
            // isVpnConnected already catches every Throwable itself, so isVPN ends up false both
            // on error and when no tunnel is found.
            isVPN = isVpnConnected();
        } catch (Exception e) {

        }

        try {
            // This checks for the listener interface before MiitHelper is used; if it is missing,
            // the request is skipped and only a log line remains.
            Class.forName("com.bun.supplier.IIdentifierListener");
            //region OAID

            new MiitHelper(
                    new MiitHelper.AppIdsUpdater() {
                        @Override
                        public void OnIdsAvalid(String ids) {
                            // Runs whenever MiitHelper delivers the ids, which may be after the
                            // constructor returns. Until then, getOAID returns null.
                            FingerInfo.this.oaid = ids;
                        }
                    }
            ).getDeviceIds(context);
            //endregion
        } catch (Exception ex) {
            Log.e("FingerTrack", "MSA init error2:" + ex);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    /**
     * 获得inV信息
     *
     * @param c
     */
    public static String inVa(Context c) {
        // getFinger may construct the singleton here. Any exception in that path is returned as
        // the string "e" instead of being thrown.
        try {
            return getFinger(c).inV;
        } catch (Exception e) {
            return "e";
        }
    }
    /**
     * 获取locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static FingerInfo getFinger(Context context) {
        if (mInstance == null) {
            mInstance = new FingerInfo(context);
        }
        return mInstance;
    }


    /**
     * Reads the fields of the given instance, not necessarily this one, keyed by field name, for
     * example {"brand":"...","isVPN":false,"innerSDcardTotalSize":0}. With the platform
     * JSONObject, putting a null value removes the key, so null fields such as an unset oaid are
     * left out. A JSONException on one field is logged and the loop moves on to the next field.
     */
    public String toJsonStrong(FingerInfo info) {
        JSONObject object = new JSONObject();
        Field[] fields = FingerInfo.class.getDeclaredFields();
        for (Field f : fields) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            //设置访问权限
            f.setAccessible(true);
            //获得key的值字符串
            String key = f.getName();
            Object sKey = null;
            try {
                sKey = f.get(info);
                object.put(key, sKey);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    public String toJson() {
        return toJsonStrong(this);
    }

    /**
     * Copies each JSON key onto the field with the same name. Missing keys keep the no-arg
     * defaults, such as mac "NULL" and the sizes 0. Malformed JSON is logged and returns an empty
     * instance, not null. Only IllegalAccessException from Field.set is caught here, so other
     * exceptions from set leave this method.
     */
    public static FingerInfo FromJsonString(String jsonString) {
        FingerInfo in = new FingerInfo();
        try {
            JSONObject object = new JSONObject(jsonString);
            Field[] fields = FingerInfo.class.getDeclaredFields();
            for (Field f : fields) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                //设置访问权限
                f.setAccessible(true);
                //获得key的值字符串
                String key = f.getName();
                if (object.has(key)) {
                    Object sKey = null;
                    sKey = object.get(key);
                    try {
                        f.set(in, sKey);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Any runtime exception that escapes FromJsonString, such as an IllegalArgumentException from
     * Field.set when a value's type does not fit its field, is turned into null.
     */
    public static FingerInfo fromJson(String json) {
        try {
            return FingerInfo.FromJsonString(json);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取手机IMEI
     */
    public String getImei(final Context context) {
        // Construction always stores "NULL", so the first call here makes the real
        // TelephonyManager query. A SecurityException when phone-state access is denied lands in
        // the catch and keeps "NULL", and the next call tries again.
        if (TextUtils.isEmpty(imei) || imei.equals("NULL")) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    imei = "NULL";
                }
            } catch (Exception e) {
                imei = "NULL";
            }
        }
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Queries the system id only when the cached one is blank.
     */
    public String getAndroid_id(final Context context) {
        if (StringUtil.isBlank(android_id)) {
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        // When the id equals the zero string shown here or is still blank, a value stored under
        // "miui13_android_id" is used. If none is stored, "uu" plus a UUID without hyphens is
        // generated and saved, 2 + 32 = 34 characters, so later calls return that same id.
        if ("0000000000000000".equals(android_id) || StringUtil.isBlank(android_id)) {
            android_id = PreferencesUtil.getString(context, "miui13_android_id");
            if (StringUtil.isBlank(android_id)) {
                android_id = "uu" + UUID.randomUUID().toString().replace("-", "");
                PreferencesUtil.putString(context, "miui13_android_id", android_id);
            }
        }
        return android_id;
    }

    public String getMobileSummary() {
        // Joins four fields with underscores, for example "brand_model_NULL_uid". simoperatorname
        // is always "NULL" after construction, so the third part is "NULL" unless the instance was
        // restored from JSON.
        return String.format("%s_%s_%s_%s", brand, model, simoperatorname, uid);
    }

    public String getMacAddress() {
        // Only an unset or "NULL" address triggers a scan, so a found address is cached for all
        // later calls.
        if (TextUtils.isEmpty(mac) || mac.equals("NULL")) {
            try {
                List<NetworkInterface> all = Collections
                        .list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (nif == null) continue;
                    if (TextUtils.isEmpty(nif.getName())) continue;
                    // Only the interface named wlan0 is used. If several match, the last one with
                    // a hardware address wins, and if none match, mac stays "NULL".
                    if ("wlan0".equalsIgnoreCase(nif.getName())) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null || macBytes.length <= 0) continue;
                        StringBuilder sb = new StringBuilder();
                        for (byte mb : macBytes) {
                            // Formatter adds 256 to a negative Byte for %X, so the byte -1 prints
                            // as "FF". The bytes {10, 27, -1} build "0A:1B:FF:", and the trailing
                            // colon is removed below.
                            sb.append(String.format("%02X:", mb));
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        mac = sb.toString();
                        if (TextUtils.isEmpty(mac)) {
                            mac = "NULL";
                        }
                    }
                }
            } catch (SocketException e) {
                mac = "NULL";
            }
        }
        return mac;
    }

    /**
     * Returns the uid collected at construction; the context argument is not used.
     */
    public String getUid(Context context) {
        return uid;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSerialno() {
        return serialno;
    }

    public String getOs_release() {
        return os_release;
    }

    public String getMin_sdk() {
        return min_sdk;
    }

    public String getOs_bid() {
        return os_bid;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getProduct() {
        return product;
    }

    public String getCpu_abi() {
        return cpu_abi;
    }

    public String getRom_display() {
        return rom_display;
    }

    public String getDevice() {
        return device;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getImsi() {
        return imsi;
    }

    public String getDsws() {
        return dsws;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getPhonetype() {
        return phonetype;
    }

    public String getSimserialnumber() {
        return simserialnumber;
    }

    public String getSimcountryiso() {
        return simcountryiso;
    }

    public String getSimoperator() {
        return simoperator;
    }

    public String getSimoperatorname() {
        return simoperatorname;
    }

    public String getSimstate() {
        return simstate;
    }

    public String getVoicemailnumber() {
        return voicemailnumber;
    }

    public String getNetworkcountryiso() {
        return networkcountryiso;
    }

    public String getNetworkoperator() {
        return networkoperator;
    }

    public String getNetworkoperatorname() {
        return networkoperatorname;
    }

    public String getNetworktype() {
        return networktype;
    }

    public String getWifiadess() {
        return wifiadess;
    }

    public String getBluetoothadess() {
        return bluetoothadess;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getScreendensity() {
        return screendensity;
    }

    public String getGetcid() {
        return getcid;
    }

    public String getGetlac() {
        return getlac;
    }

    public String getExternalStoragePermissionState() {
        return externalStoragePermissionState;
    }

    public String getWifi() {
        return isWifi;
    }

    public float getmPkgName() {
        return mPkgName;
    }

    public String getBoard() {
        return board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public String getCountry() {
        return country;
    }

    public String getLang() {
        return lang;
    }

    public String getZg() {
        return zg;
    }

    public void setZg(String zg) {
        this.zg = zg;
    }

    public String getZl() {
        return zl;
    }

    public void setZl(String zl) {
        this.zl = zl;
    }


    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getSelfpn() {
        return selfpn;
    }

    public String getSelfvc() {
        return selfvc;
    }

    public String getIdfa() {
        return idfa;
    }

    public long getInnerSDcardAvailableSize() {
        return innerSDcardAvailableSize;
    }

    public long getInnerSDcardTotalSize() {
        return innerSDcardTotalSize;
    }

    public long getExtSDcardAvailableSize() {
        return extSDcardAvailableSize;
    }

    public long getExtSDcardTotalSize() {
        return extSDcardTotalSize;
    }


    private String getGsfId(Context context) {
        // Queries the services provider with "android_id" passed as selection arguments.
        final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
        final String ID_KEY = "android_id";
        final String[] PARAMS = {ID_KEY};
        Cursor c = context.getContentResolver().query(URI, null, null, PARAMS, null);

        // Returns null when there is no cursor, no first row or fewer than two columns. The value
        // is read from column index 1.
        if (c == null || !c.moveToFirst() || c.getColumnCount() < 2) {
            return null;
        }

        try {
            // The decimal text is parsed as a long and returned in lowercase hex, so "1234567890"
            // becomes "499602d2". Non-numeric text gives null, and the cursor is closed in either
            // case.
            return Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            return null;
        } finally {
            c.close();
        }
    }

    private String getLoggingId(Context context) {
        Cursor mCur = context.getContentResolver().query(Uri.parse("content://com.google.settings/partner"),
                new String[]{"value"}, "name=?",
                new String[]{"logging_id2"}, null);
        // Returns the first "value" column for the row named logging_id2, or an empty string when
        // the query gives no cursor or no rows.
        return mCur != null && mCur.moveToNext() ? mCur.getString(0) : "";
    }

    /**
     * Sets only this instance's idfa; the static tmpIdfa is written separately by complete().
     */
    public void setIdfa(String idfaStr) {

        idfa = idfaStr;

    }

    /**
     * Returns true as soon as the package manager finds the package; no network access is tried.
     */
    public boolean isGoogleServiceReachAble(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("isGoogleServiceReachAble-false");
            return false;
        }

        LogUtil.d("isGoogleServiceReachAble-true");
        return true;
    }

    public boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (null == niList) {
                return false;
            }
            List<NetworkInterface> interfaces = Collections.list(niList);
            for (NetworkInterface ni : interfaces) {
                // Interfaces that are down or have no addresses are skipped before the name test.
                if (!ni.isUp() || ni.getInterfaceAddresses().size() == 0) {
                    continue;
                }
                //以是否存在隧道网卡判断
                if ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName())) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    public interface CompleteListener {
        void onFinish(FingerInfo v);
    }

    /**
     * fetch finger info async, waiting up to 3 seconds for the idfa
     *
     * @param listener notified when done
     */
    public void complete(Context context, final CompleteListener listener) {
        // The lookup and the watchdog may both finish: only the first reports.
        final java.util.concurrent.atomic.AtomicBoolean reported = new java.util.concurrent.atomic.AtomicBoolean();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null context or an earlier finished run skips the lookup and reports at once,
                // with whatever idfa the instance already has.
                if (context != null && !completed) {
                    try {
                        // Any Throwable from the lookup is logged and swallowed. Even then,
                        // completed becomes true, so later complete() calls do not retry the
                        // lookup.
                        tmpIdfa = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        setIdfa(tmpIdfa);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    completed = true;
                    // The instance passed to onFinish is this same object, so its idfa has been
                    // updated by setIdfa when the lookup succeeded.
                    if (listener != null && reported.compareAndSet(false, true)) listener.onFinish(FingerInfo.this);
                } else {
                    if (listener != null && reported.compareAndSet(false, true)) listener.onFinish(FingerInfo.this);
                }
            }
        });

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Watchdog: the loop sleeps three times, 1000 ms each, so about 3 s pass before
                // tmpIdfa is checked. It runs apart from the first task; whichever reports first
                // calls onFinish.
                int i = 3;
                do {
                    try {
                        // An interrupt is only logged; the countdown continues, so the wait is not
                        // cut short.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while ((--i) > 0);
                // Reports only when no ad id arrived within the wait and the lookup has not
                // reported yet.
                if (tmpIdfa == null) {
                    // This also sets completed, so later complete() calls skip the lookup even
                    // when this one never returned an id.
                    completed = true;
                    if (listener != null && reported.compareAndSet(false, true)) listener.onFinish(FingerInfo.this);
                }
            }
        });
    }

    /**
     * Returns null until the MiitHelper callback, setOAID or a JSON restore supplies a value.
     */
    public String getOAID() {
        return oaid;
    }

    public void setOAID(String oaid1) {
        this.oaid = oaid1;
    }

    /**
     * 是否为平板（屏幕对角线不小于7英寸）
     */
    public boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels divided by dots per inch gives inches on each axis, and the diagonal follows by
        // Pythagoras. For a 1600*2560 screen at 320 dpi on both axes, 5 and 8 inches give sqrt(25
        // + 64), about 9.43, so it returns true. A 1080*2340 screen at 440 dpi gives about 5.86
        // and returns false.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        // screenInches must be decimal type.
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 7.0;
    }

    public String getCustomUid() {
        return customUid;
    }

    public void setCustomUid(String customUid) {
        this.customUid = customUid;
    }
}
