/*
 * Opens a store review page when rating is enabled and an app id and store are set, logging a call
 * event first and a click event once the checks pass; it returns false in every other case,
 * including errors.
 */
package com.branelin.sdk.rating;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.review.StoreReviewHelper;

public class RatingManager {

    private static final String LOG_TAG = "RatingManager--";
    public static boolean ratingEnabled;
    public static String ratingAppId;
    public static String ratingStore;


    public static boolean openRating(Context context) {
        BranelinSDKEvents.logCustomEvent( "SDK_openRatingCall", null);

        try {
            if (context == null) {
                LogUtil.e(LOG_TAG + "context null");
                return false;
            }
            if (ratingEnabled && !StringUtil.isBlank(ratingAppId) && !StringUtil.isBlank(ratingStore)) {
                BranelinSDKEvents.logCustomEvent("SDK_RatingClickRate",null);
                // Only the TAPTAP store is handled; any other store value falls through to return
                // false.
                switch (ratingStore){
                    case "TAPTAP":
                        return StoreReviewHelper.openStoreReview(context, ratingAppId);
                }
            }
        } catch (Exception e) {
            LogUtil.d("openRating exception:" + e);
        }
        return false;
    }
}
