// Stand-in for the AppsFlyer Android SDK's com.appsflyer.AppsFlyerLib (not served by any Maven
// registry here): only the members the SDK calls. Each event is printed, one line, and the last
// few are kept in EVENTS; start() hands the registered conversion listener the data an
// organic install gets, built from the dev key it was given.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
    }

    public void start(Context context) {
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("dev_key", devKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppsFlyerConversionListener listener;
                synchronized (AppsFlyerLib.this) {
                    listener = conversionListener;
                }
                if (listener != null) {
                    listener.onConversionDataSuccess(data);
                }
            }
        });
    }

    public synchronized void unregisterConversionListener() {
        conversionListener = null;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add(eventName + " " + eventValues);
        System.out.println("AppsFlyer logEvent " + eventName + " " + eventValues);
        while (EVENTS.size() > 20) {
            EVENTS.remove(0);
        }
    }
}
