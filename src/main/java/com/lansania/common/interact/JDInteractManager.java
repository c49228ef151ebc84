/*
 * Decides whether an interact ad can be shown for a game entry and ad type, and launches it.
 * showInteract first asks hasInteract, then takes the first AdConfig from JDAdMasterManager and
 * copies it into an AdResponse. It hands that response to a web view activity, a
 * LansaNiaImageInteract or the LansaNiaVideoInteract activity, depending on the type. The static
 * preLoadVideoUrl is shared with LansaNiaVideoInteract, which moves it forward after each play, so
 * video availability follows what that activity last preloaded.
 */
package com.lansania.common.interact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Size;

import com.base.log.config.ApplicationContextHolder;
import com.lansania.network.AdResponse;
import com.galvono.AdConfig;
import com.galvono.AdTracker;
import com.galvono.JDAdMasterManager;
import com.valderia.ads.cache.VideoCache;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;

import java.util.ArrayList;

/**
 * Process-wide holder of the listeners; showInteract passes the image listener directly, and the
 * video activity reads its listener back through getVideoInteractListener.
 */
public class JDInteractManager {
    private BraneLinInteractAdListener interactAdListener;
    private BraneLinImageInteractAdListener imageInteractAdListener;
    private BraneLinVideoInteractListener videoInteractListener;
    /**
     * Url of the video to play on the next videoInteract show. It is set here on the first check,
     * then by LansaNiaVideoInteract after each play or error.
     */
    public static String preLoadVideoUrl;

    /**
     * Lazy holder idiom: the instance is created when getInstance first touches this class, and
     * class initialization makes that happen exactly once across threads.
     */
    private static class InstanceHolder {
        static JDInteractManager instance = new JDInteractManager();
    }

    public static JDInteractManager getInstance() {
        return InstanceHolder.instance;
    }

    public BraneLinInteractAdListener getmListener() {
        return interactAdListener;
    }

    public void setInteractAdListener(BraneLinInteractAdListener braneLinInteractAdListener) {
        interactAdListener = braneLinInteractAdListener;
    }

    public void setImageInteractAdListener(BraneLinImageInteractAdListener listener) {
        imageInteractAdListener = listener;
    }

    public void setVideoInteractListener(BraneLinVideoInteractListener listener) {
        videoInteractListener = listener;
    }

    public BraneLinVideoInteractListener getVideoInteractListener() {
        return videoInteractListener;
    }

    /**
     * For video, gameName and imgSize are not consulted. For other types, an entry in
     * disabledGameEntries is refused, and otherwise the answer is whether any candidate matches
     * the entry, type and size.
     */
    public boolean hasInteract(String gameName, String adType, Size imgSize) {
        if ("videoInteract".equals(adType)) {
            // A video interact is only available once its video has been preloaded
            if (preLoadVideoUrl == null) {
                // Only on the first check is the url taken, from the first config's first video
                // url; later calls reuse preLoadVideoUrl as LansaNiaVideoInteract updates it. No
                // config means no video, so the result is false.
                ArrayList<AdConfig> adConfigs = JDAdMasterManager.getAdConfigs("", JDAdMasterManager.getCandidates("", adType, null));
                if (adConfigs.isEmpty()) {
                    return false;
                }
                preLoadVideoUrl = adConfigs.get(0).getVideoUrls().get(0);
            }
            // True only when VideoCache already holds this url.
            return VideoCache.getInstance(ApplicationContextHolder.get()).isCached(preLoadVideoUrl);
        } else {
            if (JDAdMasterManager.disabledGameEntries.contains(gameName)) {
                return false;
            }
            return JDAdMasterManager.getCandidates(gameName, adType, imgSize).size() > 0;
        }
    }

    /**
     * Does nothing when hasInteract is false; otherwise candidates are fetched again with the same
     * arguments, and only the first config is used.
     */
    public void showInteract(String gameName, String adType, Size imgSize) {
        if (!hasInteract(gameName, adType, imgSize)) {
            return;
        }

        ArrayList<AdConfig> allAdData = JDAdMasterManager.getAdConfigs(gameName, JDAdMasterManager.getCandidates(gameName, adType, imgSize));

        if (!allAdData.isEmpty()) {
            AdConfig adData = allAdData.get(0);

            AdResponse.Builder builder = new AdResponse.Builder();

            builder.setNetworkType(adData.getNetworkType()).setAdType(adType).setAdUnitId(adData.getAdUnitId()).setCustomEventClassName(adData.getCustomEventClassName()).setWebUrl(adData.getWebUrl()).setVideoUrls(adData.getVideoUrls()).setImageUrls(adData.getImageUrls()).setGameEntry(gameName);

            if ("imageInteract".equals(adType)) {
                // The getters of android.util.Size need API 21, so on older devices the response
                // carries no dimensions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setDimensions(adData.getSize().getWidth(), adData.getSize().getHeight());
                }
            }
            AdResponse adResponse = builder.build();

            // Each branch hands the same AdResponse to its presenter; the image interact gets the
            // listener set on this manager.
            switch (adType) {
                case "interact": {
                    webViewActivity(adResponse);
                }
                break;
                case "imageInteract": {
                    new LansaNiaImageInteract(adResponse, imageInteractAdListener);
                }
                break;
                case "videoInteract": {
                    Context mContext = ApplicationContextHolder.get();
                    Intent intent = new Intent();
                    intent.setClass(mContext, LansaNiaVideoInteract.class);
                    intent.putExtra("adResponse", adResponse);
                    // The activity is started from the held context rather than an Activity, so
                    // NEW_TASK is needed for the start to succeed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
                default:
                    AdTracker.logError("JDInteractManager showInteract adType is no incorrect");
            }
        }
    }

    /**
     * Also called by the image interact on a tap; the response travels as a Serializable extra
     * under "adResponse".
     */
    public static void webViewActivity(AdResponse adResponse) {
        Context mContext = ApplicationContextHolder.get();
        Intent intent = new Intent();
        intent.setClass(mContext, JDInteractWebView.class);
        intent.putExtra("adResponse", adResponse);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
