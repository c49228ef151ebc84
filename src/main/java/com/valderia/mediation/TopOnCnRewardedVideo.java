/*
 * Adapts TopOn's auto-loading rewarded video to CustomEventRewardedVideo. loadCustomEvent stores
 * the activity, the notification and the placement id from serverExtras, then registers that
 * placement with ATRewardVideoAutoAd. Its load callbacks are forwarded to LManager and to the
 * rewarded listener from AdsCallbackManager. showVideo plays only when hasVideo reports the
 * placement ready, and it forwards each playback event to the same two targets with a
 * BranelinAdInfo built by generateAdInfo. hasVideo and showVideo read fields set by
 * loadCustomEvent, so a load must come first. Play start also updates two running totals kept in
 * preferences.
 */
package com.valderia.mediation;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.CustomEventRewardedVideo;
import com.valderia.ads.common.LManager;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.mediation.error.AdErrorCodeMapper;
import com.branelin.BranelinAdInfo;

import java.util.Map;

public class TopOnCnRewardedVideo implements CustomEventRewardedVideo {
    /**
     * Activity from the latest loadCustomEvent; it is used both to show the ad and as the Context
     * for preferences.
     */
    private Activity mActivity;
    /**
     * May be null; only the click callback checks it before use.
     */
    private CustomEventRewardedVideo.Notification notification;

    /**
     * Asks ATRewardVideoAutoAd about the stored placement id, which is null until loadCustomEvent
     * has run.
     */
    @Override
    public boolean hasVideo() {
        return ATRewardVideoAutoAd.isAdReady(rewardPlacementId);
    }

    /**
     * Replaced on each loadCustomEvent. Every callback reads this field instead of its own
     * placementId argument, so a later load changes the id that earlier listeners report.
     */
    private String rewardPlacementId;

    @Override
    public void loadCustomEvent(Activity activity, Map<String, String> serverExtras, CustomEventRewardedVideo.Notification notification) {
        // If serverExtras has no "rewarded_placementId" key, the id is null.
        this.rewardPlacementId = serverExtras.get("rewarded_placementId");
        LManager.ilog("TopOnCnRewardedVideo---loadCustomEvent:" + rewardPlacementId);
        this.mActivity = activity;
        this.notification = notification;
        LManager.LansaniaStartLoadAd("rewarded", rewardPlacementId);

        // Failure and success are both reported with the stored id. On failure, the SDK code is
        // mapped through AdErrorCodeMapper, and the description plus the full error info go to
        // both the listener and LManager.
        ATRewardVideoAutoAd.init(activity, new String[]{rewardPlacementId}, new ATRewardVideoAutoLoadListener() {
            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError errorMsg) {
                LManager.elog("TopOnCnRewardedVideo---onRewardVideoAutoLoadFail---code:" + errorMsg.getCode() + "---message:" + errorMsg.getDesc() + "---fullMsg" + ":" + errorMsg.getFullErrorInfo());
                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadFailure(rewardPlacementId, AdErrorCodeMapper.mapErrorCode(errorMsg.getCode()), errorMsg.getDesc() + "---fullMsg" + ":" + errorMsg.getFullErrorInfo());
                LManager.LansaniaFailLoadAd("rewarded", rewardPlacementId, AdErrorCodeMapper.mapErrorCode(errorMsg.getCode()), errorMsg.getDesc() + "---fullMsg" + ":" + errorMsg.getFullErrorInfo());
            }

            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
                LManager.elog("TopOnCnRewardedVideo---onRewardVideoAutoLoaded");
                // No ATAdInfo is available at load, so the info uses "topon" and the placement id
                // for both ids with an empty ecpm, the same as generateAdInfo's fallback.
                BranelinAdInfo adInfo = new BranelinAdInfo("topon", rewardPlacementId, rewardPlacementId, "");
                LManager.LansaniaSuccLoadAd("rewarded", rewardPlacementId, adInfo);
                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadSuccess(rewardPlacementId, adInfo);

            }
        });
    }

    @Override
    public void showVideo() {
        // When the ad is not ready, nothing happens and no callback fires.
        if (hasVideo()) {
            ATRewardVideoAutoAd.show(mActivity, rewardPlacementId, new ATRewardVideoAutoEventListener() {
                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onReward");
                    BranelinAdInfo adInfo = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.LansaNiaFinishPlayAd("rewarded", rewardPlacementId, adInfo);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoCompleted(rewardPlacementId, adInfo);
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdClosed");
                    BranelinAdInfo adInfo = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.LansaNiaClosePlayAd("rewarded", rewardPlacementId, adInfo);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClosed(rewardPlacementId, adInfo);
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdPlayClicked");
                    BranelinAdInfo adInfo = generateAdInfo(atAdInfo, rewardPlacementId);
                    LManager.LansaNiaClickAd("rewarded", rewardPlacementId, adInfo);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClicked(rewardPlacementId, adInfo);
                    // Besides the listener, a click is also passed to the notification given at
                    // load, if there is one.
                    if (notification != null) {
                        notification.onClickAd();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo attAdInfo) {
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayFailed---code:" + adError.getCode() + "---message:" + adError.getDesc() + "---fullMsg" + ":" + adError.getFullErrorInfo());
                    // attAdInfo may be null here; generateAdInfo then falls back to the "topon"
                    // info.
                    LManager.LansaniaFailPlayAd("rewarded", rewardPlacementId, generateAdInfo(attAdInfo, rewardPlacementId), AdErrorCodeMapper.mapErrorCode(adError.getCode()), adError.getDesc() + "---fullMsg" + ":" + adError.getFullErrorInfo());

                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoPlaybackError(rewardPlacementId, AdErrorCodeMapper.mapErrorCode(adError.getCode()), adError.getDesc() + "---fullMsg" + ":" + adError.getFullErrorInfo());

                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    LManager.ilog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart atAdInfo:" + atAdInfo.toString());
                    BranelinAdInfo adInfo = generateAdInfo(atAdInfo, rewardPlacementId);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoStarted(rewardPlacementId, adInfo);

                    // Scaled by 100, as in generateAdInfo: an ecpm of 1.25 becomes 125.0.
                    double ecpm = atAdInfo.getEcpm() * 100;

                    // The counter is kept in preferences under "totalRewardIndex" and starts from
                    // 0, so the first play start stores 1. It lasts beyond this instance.
                    int totalRewardIndex = PreferencesUtil.getInt(mActivity, "totalRewardIndex", 0) + 1;
                    PreferencesUtil.putInt(mActivity, "totalRewardIndex", totalRewardIndex);
                    adInfo.setTotalRewardIndex(String.valueOf(totalRewardIndex));
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart totalRewardIndex:" + totalRewardIndex);

                    // The running sum is stored as a float. For example, a stored 125.0 plus an
                    // ecpm of 80.0 saves 205.0 and sets "205.0" on adInfo.
                    double totalEcpmSum = PreferencesUtil.getFloat(mActivity, "totalEcpmSum", 0.0F) + ecpm;
                    PreferencesUtil.putFloat(mActivity, "totalEcpmSum", (float) totalEcpmSum);
                    adInfo.setTotalEcpmSum(String.valueOf(totalEcpmSum));
                    LManager.elog("TopOnCnRewardedVideo---onRewardedVideoAdPlayStart totalEcpmSum:" + totalEcpmSum);


                    // The start is reported only after both totals are on adInfo, so LManager and
                    // the content report receive them.
                    LManager.LansaniaStartPlayAd("rewarded", rewardPlacementId, adInfo);
                    //上报ad内容
                    AdContentReportService.getInstance().reportAdContent(adInfo);

                }
            });

        }
    }

    /**
     * With an ATAdInfo, it uses the network firm id as a string, the network placement id, the
     * TopOn placement id and ecpm times 100 as a string, and stores toString() as the native info.
     * With null, it falls back to "topon" and empty ecpm.
     */
    private BranelinAdInfo generateAdInfo(ATAdInfo atAdInfo, String rewardPlacementId) {
        BranelinAdInfo adInfo;
        if (atAdInfo != null) {
            String network = String.valueOf(atAdInfo.getNetworkFirmId());
            String networkPlacementId = atAdInfo.getNetworkPlacementId();
            double dashboardEcpm = atAdInfo.getEcpm() * 100;
            adInfo = new BranelinAdInfo(network, networkPlacementId, rewardPlacementId, String.valueOf(dashboardEcpm));
            //添加源生网络广告信息
            adInfo.setNativeAdInfo(atAdInfo.toString());
        } else {
            adInfo = new BranelinAdInfo("topon", rewardPlacementId, rewardPlacementId, "");
        }
        LManager.elog("TopOnCnRewardedVideo ATAdInfo:" + adInfo);
        return adInfo;
    }


}
