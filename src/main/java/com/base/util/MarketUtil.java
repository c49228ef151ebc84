package com.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketUtil {

    // Opens the store page of packageName in the store app marketPackage. When that app is
    // missing, opens the Google Play web page if webFallback is set. 0 when a page opened, else -1.
    public static int gotoMarket(Context context, String packageName, String marketPackage, boolean webFallback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!StringUtil.isBlank(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            if (!webFallback) {
                return -1;
            }
        }
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(web);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }
}
