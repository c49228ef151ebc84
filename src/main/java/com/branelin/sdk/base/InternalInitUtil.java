package com.branelin.sdk.base;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.addition_event.Logger;
import com.branelin.sdk.info.SdkInfo;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Glue between the SDK and the third-party attribution and analytics SDKs: AppsFlyer (install
 * conversion data, events), Firebase Analytics and Facebook app events (events, deferred app
 * links). Each channel is switched by sdkinfo.res: AppsFlyer by enable_af (default true) plus a
 * non-blank appsflyer_dev_key, Firebase by enable_firebase (default false), Facebook by a
 * non-blank facebook_appid (deferred app links also need enable_facebook_applink). Events for a
 * switched-off channel are dropped; the others go through addition_event.Logger, which maps them
 * onto each vendor's own event names and keys.
 */
public class InternalInitUtil {

    private static final String TAG = "InternalInitUtil";

    public interface AppLinkDataListener {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public interface ConversionDataListener {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    private static boolean initialized;

    // Conversion data is kept once it arrives, so a listener registered later can still read it
    // through getConversionData.
    private static Map<String, String> conversionData;
    private static ConversionDataListener conversionListener;

    // The deferred app link result is kept the same way; null data is a valid "no link" answer,
    // hence the separate fetched flag.
    private static boolean appLinkFetched;
    private static AppLinkData appLinkData;
    private static AppLinkDataListener appLinkListener;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        if (isAFEnabled(context)) {
            String devKey = SdkInfo.getValue(SdkInfo.SdkKey.KEY_APPSFLYER_KEY, context);
            LogUtil.i(TAG, "AppsFlyer init");
            AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> data) {
                    Map<String, String> map = new HashMap<>();
                    if (data != null) {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                        }
                    }
                    onConversionDataLoaded(map);
                }
            }, appContext);
            AppsFlyerLib.getInstance().start(appContext);
        } else {
            LogUtil.i(TAG, "AppsFlyer disabled");
        }

        if (isFirebaseEnabled(context)) {
            LogUtil.i(TAG, "Firebase Analytics init");
            FirebaseAnalytics.getInstance(appContext);
        }

        if (isFacebookEnabled(context)) {
            String fbAppId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_FACEBOOK_APPID, context);
            LogUtil.i(TAG, "Facebook app events init");
            if (appContext instanceof Application) {
                AppEventsLogger.activateApp((Application) appContext, fbAppId);
            }
            if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_FACEBOOK_APPLINK, false, context)) {
                AppLinkData.fetchDeferredAppLinkData(appContext, fbAppId, new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData data) {
                        onAppLinkDataFetched(data);
                    }
                });
            }
        }
    }

    public static void logAFEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!isAFEnabled(context)) {
            return;
        }
        Logger.logAFEvent(context, eventName, eventValues);
    }

    public static void reportEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!isFirebaseEnabled(context)) {
            return;
        }
        Logger.logFirebaseEvent(context, eventName, eventValues);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!isFacebookEnabled(context)) {
            return;
        }
        Logger.logFacebookEvent(context, eventName, eventValues);
    }

    /**
     * Only new conversion data reaches the listener; data that arrived earlier is read through
     * getConversionData.
     */
    public static synchronized void setConversionListener(ConversionDataListener listener) {
        conversionListener = listener;
    }

    public static synchronized Map<String, String> getConversionData() {
        return conversionData;
    }

    /**
     * A result fetched before the listener was set is handed to it at once.
     */
    public static void setAppLinkListener(AppLinkDataListener listener) {
        boolean deliver;
        AppLinkData data;
        synchronized (InternalInitUtil.class) {
            appLinkListener = listener;
            deliver = appLinkFetched && listener != null;
            data = appLinkData;
        }
        if (deliver) {
            listener.onDeferredAppLinkDataFetched(data);
        }
    }

    private static void onConversionDataLoaded(Map<String, String> data) {
        ConversionDataListener listener;
        synchronized (InternalInitUtil.class) {
            conversionData = data;
            listener = conversionListener;
        }
        LogUtil.i(TAG, "AppsFlyer conversion data " + data);
        if (listener != null) {
            listener.onInstallConversionDataLoaded(data);
        }
    }

    private static void onAppLinkDataFetched(AppLinkData data) {
        AppLinkDataListener listener;
        synchronized (InternalInitUtil.class) {
            appLinkFetched = true;
            appLinkData = data;
            listener = appLinkListener;
        }
        LogUtil.i(TAG, "Facebook deferred app link " + data);
        if (listener != null) {
            listener.onDeferredAppLinkDataFetched(data);
        }
    }

    private static boolean isAFEnabled(Context context) {
        return SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_AF, true, context)
                && !StringUtil.isBlank(SdkInfo.getValue(SdkInfo.SdkKey.KEY_APPSFLYER_KEY, context));
    }

    private static boolean isFirebaseEnabled(Context context) {
        return SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_FIREBASE, false, context);
    }

    private static boolean isFacebookEnabled(Context context) {
        return !StringUtil.isBlank(SdkInfo.getValue(SdkInfo.SdkKey.KEY_FACEBOOK_APPID, context));
    }
}
