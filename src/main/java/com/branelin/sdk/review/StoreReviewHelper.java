/*
 * Opens the TapTap store review page for an app id, picking the China or global store app by the
 * region reported by the core SDK. If the matching store app is not installed, a region-specific
 * link is opened in a browser instead. The static chinaRegion field is set by openStoreReview and
 * read by openInBrowser, so openInBrowser relies on being called after it.
 */
package com.branelin.sdk.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.base.util.LogUtil;
import com.branelin.core.BranelinSDKCore;
import com.tds.common.utils.TapGameUtil;

public class StoreReviewHelper {
    private static boolean chinaRegion;

    /**
     * Returns true when the review page or browser was opened, false when the installed app fails
     * to open it. The Activity casts require an Activity context whenever the store app is
     * installed.
     */
    public static boolean openStoreReview(Context activityWrapper, String tapAppId) {
        LogUtil.d( "taptap appid:" + tapAppId);
        chinaRegion = "CN".equals(BranelinSDKCore.getInstance().getRegion());
        if (chinaRegion) {
            LogUtil.d("打开中国大陆taptap商店评分");
            if (!TapGameUtil.isTapTapInstalled(activityWrapper)) {
               return openInBrowser(activityWrapper, tapAppId);
            } else {
                if(TapGameUtil.openReviewInTapTap((Activity) activityWrapper, tapAppId)){
                    LogUtil.d("打开评论区成功");
                    return true;
                }
            }
        } else {
            LogUtil.d( "打开非中国大陆taptap商店评分");
            if (!TapGameUtil.isTapGlobalInstalled(activityWrapper)) {
                return openInBrowser(activityWrapper, tapAppId);
            } else {
                if(TapGameUtil.openReviewInTapGlobal((Activity) activityWrapper, tapAppId)){
                    LogUtil.d("打开评论区成功");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends the app id to the region's link as the subc1 value. Any exception from parsing or
     * starting the activity, such as no browser being present, yields false.
     */
    private static boolean openInBrowser(Context activityWrapper, String tapAppId) {
        String url = chinaRegion
                ? "https://l.taptap.com/5d1NGyET?subc1="
                : "https://l.taptap.io/GNYwFaZr?subc1=";
        try {
            Uri uri = Uri.parse(url + tapAppId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the browser start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityWrapper.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
