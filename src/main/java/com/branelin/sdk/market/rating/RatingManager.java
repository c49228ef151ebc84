/*
 * Routes a rating request to the TapTap or Google Play helper and configures those helpers from a
 * JSON array of shop entries. parseShopInfo fills their static fields, and openRating reads the
 * gate and the shop name.
 */
package com.branelin.sdk.market.rating;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.market.rating.googleplay.GoogleRating;
import com.branelin.sdk.market.rating.taptap.TapTapRating;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外提供打开评星的调用接口（由GooglePlay 或 taptap 打开评星）
 */
public class RatingManager {
    private static final String TAG = "RatingManager--";
    private static final String TAPTAP = "TAPTAP";
    private static final String GOOGLEPLAY = "GOOGLEPLAY";

    public static boolean isEnableRating = false;
    /**
     * Logs the request every time, then dispatches only when isEnableRating is true. An unknown
     * shop name returns false, and a null shop throws NullPointerException from the String switch
     * when rating is enabled.
     */
    public static boolean openRating(Context context, final String shop) {
        BranelinSDKEvents.logCustomEvent("SDK_openRatingCall",new HashMap(){{
            put("shop",shop);
        }});
        if (isEnableRating) {
            switch (shop) {
                case TAPTAP:
                    return TapTapRating.openRating(context);
                case GOOGLEPLAY:
                    return  GoogleRating.openRating(context);
            }
        }
        return false;

    }

    /**
     * 解析平台数据
     */
    public static void parseShopInfo(JSONArray shops) throws JSONException {
        if (shops == null) return;

        // Each element must be an object or getJSONObject throws. Missing keys read as empty
        // strings, blank shops are skipped, and a repeated shop overwrites the earlier appId.
        for (int i = 0; i < shops.length(); i++) {
            JSONObject jo = shops.getJSONObject(i);
            String shop = jo.optString("shop");
            String appId = jo.optString("rating_pgk");
            LogUtil.d(TAG + "shop:" + shop + " appid:" + appId);
            if (StringUtil.isBlank(shop)) continue;
            switch (shop) {
                case TAPTAP:
                    TapTapRating.enable = true;
                    TapTapRating.appid = appId;
                    break;
                case GOOGLEPLAY:
                    GoogleRating.isEnableRating=true;
                    GoogleRating.serPkg =appId;
                break;
            }
        }
    }
}
