// Stand-in for TapTap's TapGameUtil (TapTap SDK): checks for and launches the TapTap app by package.
package com.tds.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class TapGameUtil {

    private static final String TAPTAP = "com.taptap";
    private static final String TAP_GLOBAL = "com.taptap.global";

    public static boolean isTapTapInstalled(Context context) {
        return isInstalled(context, TAPTAP);
    }

    public static boolean isTapGlobalInstalled(Context context) {
        return isInstalled(context, TAP_GLOBAL);
    }

    /**
     * This stub ignores appId and only launches TapTap's main screen, while TapTap's own method
     * opens that game's review page.
     */
    public static boolean openReviewInTapTap(Activity activity, String appId) {
        return open(activity, TAPTAP);
    }

    public static boolean openReviewInTapGlobal(Activity activity, String appId) {
        return open(activity, TAP_GLOBAL);
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean open(Activity activity, String pkg) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
