/*
 * Forwards one generic event, a name plus a key/value map, to AppsFlyer, Facebook and Firebase
 * through three independent static methods. Each method returns at once when its SDKConfigManager
 * flag (enableAF, enableFB, enableFirebase) is false and treats a null map as empty. Each one
 * renames the shared keys to that service's own parameter names, drops advData, and maps known
 * event names to the service's names before sending. The methods share no state, so a caller
 * reaches each service with a separate call.
 */
package com.branelin.addition_event;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valderia.core.config.SDKConfigManager;
import com.base.util.LogUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static final String TAG = "addition_event";

    /**
     * Keys are translated into a new map, so the caller's map is not changed. Unmatched keys go
     * through under their own names with their values untouched, and "value" becomes af_revenue.
     */
    public static void logAFEvent(Context context, String eventName, Map<String, Object> mapEventValue) {
        if (!SDKConfigManager.getInstance().enableAF(context)) return;

        Map<String, Object> eventValue = new HashMap<>();
        if (mapEventValue == null) {
            mapEventValue = new HashMap<>();
        }
        for (Map.Entry<String, Object> entry : mapEventValue.entrySet()) {
            if ("value".equals(entry.getKey())) {
                eventValue.put("af_revenue", entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                eventValue.put("af_currency", entry.getValue());
            } else if ("content_type".equals(entry.getKey())) {
                eventValue.put("af_content_type", entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                eventValue.put("af_content_id", entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                eventValue.put("af_content", entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                eventValue.put("af_quantity", entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                eventValue.put("af_price", entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                eventValue.put("af_order_id", entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                // advData is not forwarded
            } else {
                eventValue.put(entry.getKey(), entry.getValue());
            }
        }
        // Substring checks come before exact matches, so "24hours_ad_view" becomes
        // "af_24hours_ad_view" and "pass_level_5" becomes "af_pass_level_5"; any name not listed
        // is sent unchanged.
        if (eventName.contains("24hours_ad_")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("ad_view")) {
            eventName = "af_ad_view";
        } else if (eventName.equals("ad_click")) {
            eventName = "af_ad_click";
        } else if (eventName.equals("login")) {
            eventName = "af_login";
        } else if (eventName.equals("addToPayment")) {
            eventName = "af_add_to_cart";
        } else if (eventName.equals("purchase")) {
            eventName = "af_purchase";
        } else if (eventName.contains("pass_level")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("first_open")) {
            eventName = "af_first_opened";
        } else if (eventName.equals("tutorialComplete")) {
            eventName = "af_tutorial_completion";
        } else if (eventName.equals("first_pay")) {
            eventName = "af_first_pay";
        }
        // The translated map goes to AppsFlyer, and the two log lines print the final name and
        // parameters.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        LogUtil.e(TAG, "appsflyer event send eventName:" + eventName);
        LogUtil.e(TAG, "appsflyer event send eventParams:" + eventValue);
    }


    /**
     * Values under content_type, content_id, content, currency and order_id are cast, so they must
     * be Strings. Revenue for logPurchase comes from "price", not "value", which only becomes
     * _valueToSum. Currency defaults to USD unless a "currency" entry is present.
     */
    public static void logFacebookEvent(Context context, String eventName, Map<String, Object> mapEventValue) {
        if (!SDKConfigManager.getInstance().enableFB(context)) return;
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (mapEventValue == null) {
            mapEventValue = new HashMap<>();
        }
        Bundle bundleEventValues = new Bundle();
        double revenue = 0.0;
        String currency = "USD";
        for (Map.Entry<String, Object> entry : mapEventValue.entrySet()) {
            LogUtil.d(TAG, "logFacebookEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());
            if ("content_type".equals(entry.getKey())) {
                bundleEventValues.putString("fb_content_type", ((String) entry.getValue()));
            } else if ("content_id".equals(entry.getKey())) {
                bundleEventValues.putString("fb_content_id", ((String) entry.getValue()));
            } else if ("content".equals(entry.getKey())) {
                bundleEventValues.putString("fb_content", ((String) entry.getValue()));
            } else if ("currency".equals(entry.getKey())) {
                bundleEventValues.putString("fb_currency", ((String) entry.getValue()));
                currency = (String) entry.getValue();
            } else if ("quantity".equals(entry.getKey())) {
                // Numbers are read from the value's text, so an engine's "2" or "0.99" is taken.
                bundleEventValues.putInt("fb_num_items", Integer.parseInt(String.valueOf(entry.getValue())));
            } else if ("price".equals(entry.getKey())) {
                bundleEventValues.putDouble("fb_price", Double.parseDouble(String.valueOf(entry.getValue())));
                revenue = Double.parseDouble(String.valueOf(entry.getValue()));
            } else if ("value".equals(entry.getKey())) {
                bundleEventValues.putDouble("_valueToSum", Double.parseDouble(String.valueOf(entry.getValue())));
            } else if ("order_id".equals(entry.getKey())) {
                bundleEventValues.putString("fb_order_id", ((String) entry.getValue()));
            }else if ("advData".equals(entry.getKey())) {
                // advData is not forwarded
            } else {
                // Pass-through keys keep only String, Integer, Long, Float and Double values; a
                // Boolean, map or other object is left out of the bundle without notice.
                if (entry.getValue() instanceof String) {
                    bundleEventValues.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    bundleEventValues.putInt(entry.getKey(), (int) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    bundleEventValues.putLong(entry.getKey(), (long) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    bundleEventValues.putFloat(entry.getKey(), (float) entry.getValue());
                } else if (entry.getValue() instanceof Double) {
                    bundleEventValues.putDouble(entry.getKey(), (double) entry.getValue());
                }
            }
        }
        // purchase keeps its name and goes through logPurchase. new BigDecimal(double) keeps the
        // exact binary value, so 4.99 becomes a long decimal near 4.99. Currency.getInstance
        // throws IllegalArgumentException for a code that is not an ISO 4217 currency.
        if (eventName.equals("purchase")) {
            logger.logPurchase(new BigDecimal(revenue), Currency.getInstance(currency), bundleEventValues);
        } else {
            // Same order as in logAFEvent, with fb_ as the prefix; first_app_launch and
            // activate_app map to the fb_mobile_ names, and names not listed are sent unchanged.
            if (eventName.contains("24hours_ad_")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("ad_view")) {
                eventName = "AdImpression";
            } else if (eventName.equals("ad_click")) {
                eventName = "AdClick";
            } else if (eventName.contains("pass_level")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("addToPayment")) {
                eventName = "fb_mobile_add_to_cart";
            } else if (eventName.equals("tutorialComplete")) {
                eventName = "fb_mobile_tutorial_completion";
            } else if (eventName.equals("first_pay")) {
                // first_pay is not sent to Facebook at all, and the send log below is skipped too.
                return;
            } else if (eventName.equals("first_app_launch")) {
                eventName = "fb_mobile_first_app_launch";
            } else if (eventName.equals("activate_app")) {
                eventName = "fb_mobile_activate_app";
            }

            logger.logEvent(eventName, bundleEventValues);
        }
        // For purchase the logged name is the unchanged "purchase".
        LogUtil.e(TAG, "facebook event send eventName:" + eventName);
    }

    /**
     * Uses Firebase's own parameter names: order_id becomes transaction_id, and currency keeps its
     * key. Pass-through keys go through the same type filter as in logFacebookEvent, and string
     * keys are cast in the same way.
     */
    public static void logFirebaseEvent(Context context, String eventName, Map<String, Object> mapEventValue) {
        if (!SDKConfigManager.getInstance().enableFirebase(context)) return;
        Bundle bundleEventValues = new Bundle();
        if (mapEventValue == null) {
            mapEventValue = new HashMap<>();
        }
        for (Map.Entry<String, Object> entry : mapEventValue.entrySet()) {
            LogUtil.i(TAG, "logFirebaseEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());
            if ("content_type".equals(entry.getKey())) {
                bundleEventValues.putString("content_type", ((String) entry.getValue()));
            } else if ("content_id".equals(entry.getKey())) {
                bundleEventValues.putString("content_id", ((String) entry.getValue()));
            } else if ("content".equals(entry.getKey())) {
                bundleEventValues.putString("content", ((String) entry.getValue()));
            } else if ("currency".equals(entry.getKey())) {
                bundleEventValues.putString("currency", ((String) entry.getValue()));
            } else if ("quantity".equals(entry.getKey())) {
                // Numbers are read from text as in logFacebookEvent. "value" has no mapping here
                // and passes through under its own key.
                bundleEventValues.putInt("quantity", Integer.parseInt(String.valueOf(entry.getValue())));
            } else if ("price".equals(entry.getKey())) {
                bundleEventValues.putDouble("price", Double.parseDouble(String.valueOf(entry.getValue())));
            } else if ("order_id".equals(entry.getKey())) {
                bundleEventValues.putString("transaction_id", ((String) entry.getValue()));
            }else if ("advData".equals(entry.getKey())) {
                // advData is not forwarded
            }else {
                if (entry.getValue() instanceof String) {
                    bundleEventValues.putString(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    bundleEventValues.putInt(entry.getKey(), (int) entry.getValue());
                } else if (entry.getValue() instanceof Long) {
                    bundleEventValues.putLong(entry.getKey(), (long) entry.getValue());
                } else if (entry.getValue() instanceof Float) {
                    bundleEventValues.putFloat(entry.getKey(), (float) entry.getValue());
                } else if (entry.getValue() instanceof Double) {
                    bundleEventValues.putDouble(entry.getKey(), (double) entry.getValue());
                }
            }
        }
        // Substring checks again run first, with fir_ as the prefix; purchase keeps its name,
        // names not listed are sent unchanged, and first_pay returns without sending.
        if (eventName.contains("24hours_ad_")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("ad_view")) {
            eventName = "ad_impression";
        } else if (eventName.equals("ad_click")) {
            eventName = "fir_ad_click";
        } else if (eventName.equals("purchase")) {
            eventName = "purchase";
        } else if (eventName.equals("addToPayment")) {
            eventName = "add_to_cart";
        } else if (eventName.contains("pass_level")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("tutorialComplete")) {
            eventName = "tutorial_complete";
        } else if (eventName.equals("first_pay")) {
            return;
        }

        // FirebaseAnalytics.getInstance is looked up on every call with the given context.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundleEventValues);
        LogUtil.e(TAG, "firebase event send eventName:" + eventName);
    }
}
