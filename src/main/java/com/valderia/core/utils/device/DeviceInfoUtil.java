package com.valderia.core.utils.device;

import android.content.Context;
import android.webkit.WebSettings;

public class DeviceInfoUtil {

    /**
     * The WebView's default user agent, else the system http.agent.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return System.getProperty("http.agent");
        }
    }
}
