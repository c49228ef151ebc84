// Stand-in for the Bugly crash-report SDK: only the members this SDK calls; nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void setDeviceId(Context context, String deviceId) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
