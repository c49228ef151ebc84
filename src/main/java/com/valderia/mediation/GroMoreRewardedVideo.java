/*
 * Loads one mediated rewarded video ad at a time and shows it, relaying each lifecycle event to
 * AdsCallbackManager's listener, LManager and AdContentReportService. loadCustomEvent stores the
 * placement id, the notification and a weak Activity reference, creates the TTAdNative loader and
 * starts loadAd. showVideo attaches an interaction listener and shows the loaded ad. The isLoad
 * flag blocks overlapping requests: a load sets it, and it is cleared five seconds after a failed
 * load or when an ad is shown, so close, completion or error can fetch the next ad. Per-show ad
 * info comes from generateAdInfo, and running totals of shows and ecpm are kept in
 * PreferencesUtil.
 */
package com.valderia.mediation;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.valderia.ads.common.AdsCallbackManager;
import com.valderia.ads.common.CustomEventRewardedVideo;
import com.valderia.ads.common.LManager;
import com.valderia.ads.report.AdContentReportService;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * 激励视频
 */
public class GroMoreRewardedVideo implements CustomEventRewardedVideo {

    final String TAG=GroMoreRewardedVideo.class.getSimpleName()+"--";

    /**
     * Rebuilt in onAdShow and reused by the click, close, reward, skip and error callbacks of that
     * show; it stays null until the first show.
     */
    BranelinAdInfo adInfo;
    /**
     * Created in loadCustomEvent; loadAd assumes it is already set.
     */
    TTAdNative adNativeLoader;
    /**
     * Replaced by both the load and the cache callbacks; hasVideo and showVideo read it, and it
     * keeps the last ad after that ad is shown.
     */
    TTRewardVideoAd rewardVideoAd;
    boolean isLoad;
    /**
     * 激励视频广告代码位id
     */
    private String codeID;

    /**
     * 激励视频广告事件通知
     */
    private Notification notification;
    /**
     * 加载和展示广告所用的 Activity
     */
    private WeakReference<Activity> activityWeakReference;


    /**
     * Starts from a default info that uses codeID as both placement and unit id with ecpm "0.0".
     * If the ad's mediation manager reports a show ecpm, it swaps in the mapped network name, the
     * mapped slot id, the same unit id and the ecpm at six decimals. Example: ecpm "12.5" gives
     * "12.500000", while null or non-numeric text is caught and gives "0.000000".
     */
    private BranelinAdInfo generateAdInfo(){
        BranelinAdInfo adInfo=new BranelinAdInfo("chuanshanjia",codeID,codeID,"0.0");
        if(rewardVideoAd!=null&&rewardVideoAd.getMediationManager()!=null){
            MediationAdEcpmInfo showEcpm = rewardVideoAd.getMediationManager().getShowEcpm();
            if(showEcpm!=null){
                String requestId = showEcpm.getRequestId();
                String ecpm = showEcpm.getEcpm();
                double ecpmDouble = 0.000000;
                try{
                    ecpmDouble = Double.parseDouble(ecpm);
                }catch (Exception e){
                    LManager.ilog(TAG+"NumberFormatException:"+e);
                }
                // US symbols keep the decimal separator a dot on every device locale, so onAdShow
                // can parse the string back with Double.parseDouble.
                DecimalFormat df = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
                String formattedEcpm = df.format(ecpmDouble);
                String errorMsg = showEcpm.getErrorMsg();
                String levelTag = showEcpm.getLevelTag();
                int reqBiddingType = showEcpm.getReqBiddingType();
                String sdkName = showEcpm.getSdkName();
                String slotId = showEcpm.getSlotId();
                LManager.ilog(String.format(TAG+"mediationAdEcpmInfo getRequestId:%s,getEcpm:%s,getErrorMsg:%s,getLevelTag:%s,getReqBiddingType:%d,getSdkName:%s,getSlotId:%s",requestId,ecpm,errorMsg,levelTag,reqBiddingType,sdkName,slotId));
                // Network and slot go through the GroMoreConfiguration mappings, but the ecpm is
                // the numeric formatted value and is not passed through getMMediationEcpm.
                adInfo=new BranelinAdInfo(GroMoreConfiguration.getMMediationAdNetWork(sdkName),GroMoreConfiguration.getMMediationAdPlacementId(slotId),codeID,formattedEcpm);
            }
        }
        LManager.ilog(TAG+"generateAdInfo---AdNetworkPlatformName:"+adInfo.getNetworkName()+"---AdNetworkRitId:"+adInfo.getPlacementId()+"---ecpm:"+adInfo.getEcpm()+"--adUnitId:"+adInfo.getAdUnitId());
        return adInfo;
    }


    @Override
    public boolean hasVideo() {
        // True only when an ad object exists and its mediation manager reports ready; because the
        // field is not cleared after a show, readiness rests on isReady.
        return (rewardVideoAd != null) && (rewardVideoAd.getMediationManager().isReady());
    }

    /**
     * Returns at once while a request is in flight. Otherwise it requests one ad for codeID and
     * reports the start. On success it reports the load with info built from the new ad. On error
     * it reports the failure and schedules a retry. isLoad is not cleared on success, so later
     * calls do nothing until onAdShow resets it.
     */
    void loadAd() {
        if (isLoad) {
            return;
        }
        isLoad = true;
        LManager.ilog(TAG + "开始加载激励广告");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeID)
                .setAdCount(1)
                .setUserID(Puid.getPuid(activityWeakReference.get()))
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().setUseSurfaceView(true).setBidNotify(true).build())
                .build();


        LManager.LansaniaStartLoadAd("rewarded", codeID);
        adNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LManager.elog(TAG + "loadRewardVideoAd onError code--" + code + "--msg--" + message);
                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadFailure(codeID, code, message);
                LManager.LansaniaFailLoadAd("rewarded", codeID, code, message);
                // 加载失败 5 秒后重新加载
                ThreadUtil.run(new Runnable() {
                    @Override
                    public void run() {
                        isLoad = false;
                        loadAd();
                    }
                },5000L);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LManager.ilog(TAG + "loadRewardVideoAd onRewardVideoAdLoad");
                rewardVideoAd = ttRewardVideoAd;
                // The info is built immediately after loading, from whatever getShowEcpm reports
                // for the new ad at that moment.
                BranelinAdInfo adInfo=generateAdInfo();
                LManager.LansaniaSuccLoadAd("rewarded", codeID,adInfo);
                AdsCallbackManager.getRewardedVideoListener().onRewardedVideoLoadSuccess(codeID, adInfo);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // The cached callback also stores the ad; the no-argument overload below does
                // nothing.
                rewardVideoAd = ttRewardVideoAd;
                LManager.ilog(TAG + "loadRewardVideoAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    @Override
    public void loadCustomEvent(Activity activity, Map<String, String> serverParamsMap, Notification notification) {
        this.codeID = serverParamsMap.get("rewarded_placementId");
        this.notification = notification;
        this.activityWeakReference = new WeakReference<>(activity);
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(activityWeakReference.get());
        loadAd();
        LManager.ilog(TAG + "loadCustomEvent codeID--" + codeID);
    }

    @Override
    public void showVideo() {
        // Does nothing when no ad has been loaded; otherwise a new interaction listener replaces
        // the previous one on each call before the ad is shown.
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(new com.bytedance.sdk.openadsdk.TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    // Clearing the flag here lets the close, complete or error callback start
                    // loading the next ad.
                    isLoad = false;
                    LManager.ilog(TAG + "RewardAdInteractionListener onAdShow");
                    // Refreshed at show time so the reported ecpm is the one for the ad actually
                    // shown.
                    adInfo=generateAdInfo();
                    double ecpm = 0.0;
                    try {
                        ecpm = Double.parseDouble(adInfo.getEcpm());
                    }catch (NumberFormatException ignored){}

                    // Read, increment and write back the show counter; with no stored value, the
                    // first show records 1 and the third records 3.
                    int totalRewardIndex = PreferencesUtil.getInt(activityWeakReference.get(), "totalRewardIndex", 0)+1;
                    PreferencesUtil.putInt(activityWeakReference.get(), "totalRewardIndex", totalRewardIndex);
                    adInfo.setTotalRewardIndex(String.valueOf(totalRewardIndex));
                    LManager.elog(TAG+"onRewardedVideoAdPlayStart totalRewardIndex:"+totalRewardIndex);


                    // The sum is computed as a double but stored as a float, so precision is
                    // reduced on write; for example, stored 1.5 plus ecpm 12.5 gives 14.0, and an
                    // unparseable ecpm adds 0.
                    double totalEcpmSum = PreferencesUtil.getFloat(activityWeakReference.get(), "totalEcpmSum", 0)+ecpm;
                    PreferencesUtil.putFloat(activityWeakReference.get(), "totalEcpmSum", (float)totalEcpmSum);
                    adInfo.setTotalEcpmSum(String.valueOf(totalEcpmSum));
                    LManager.elog(TAG+"onRewardedVideoAdPlayStart totalEcpmSum:"+totalEcpmSum);





                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoStarted(codeID, adInfo);
                    LManager.LansaniaStartPlayAd("rewarded", codeID,adInfo);
                    AdContentReportService.getInstance().reportAdContent(adInfo);
                }

                @Override
                public void onAdVideoBarClick() {
                    LManager.ilog(TAG + "RewardAdInteractionListener onAdVideoBarClick");
                    //点击计数
                    if (notification != null) {
                        notification.onClickAd();
                    }
                    LManager.LansaNiaClickAd("rewarded", codeID,adInfo);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClicked(codeID,adInfo);
                }

                @Override
                public void onAdClose() {
                    LManager.ilog(TAG + "RewardAdInteractionListener onAdClose");
                    LManager.LansaNiaClosePlayAd("rewarded", codeID,adInfo);
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoClosed(codeID,adInfo);
                    // Close, complete and error each call loadAd, but after the first starts a
                    // request the isLoad guard makes the others return early.
                    loadAd();
                }

                @Override
                public void onVideoComplete() {
                    LManager.ilog(TAG + "RewardAdInteractionListener onVideoComplete");
                    loadAd();
                }

                @Override
                public void onVideoError() {
                    LManager.elog(TAG + "RewardAdInteractionListener onVideoError");
                    // Playback errors are reported with code -1 and an empty message, because this
                    // callback supplies no details.
                    LManager.LansaniaFailPlayAd("rewarded", codeID, adInfo,-1,"");
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoPlaybackError(codeID, -1, "");
                    loadAd();
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    LManager.ilog(TAG + "RewardAdInteractionListener onRewardArrived:" + isRewardValid + " bundle:" + extraInfo);
                    LManager.LansaNiaFinishPlayAd("rewarded", codeID,adInfo);

                    // Completion goes to the listener whatever isRewardValid is; an invalid reward
                    // additionally reports a verify failure with -1 and "unKnow".
                    AdsCallbackManager.getRewardedVideoListener().onRewardedVideoCompleted(codeID,adInfo);

                    if (!isRewardValid){
                        LManager.LansaNiaRewardVerifyFail("rewarded", codeID,adInfo,-1,"unKnow");
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LManager.ilog(TAG + "RewardAdInteractionListener onSkippedVideo");
                    // A skip is reported to LManager only; the rewarded video listener gets no
                    // call for it.
                    LManager.lansaNiaSkipAd(adInfo);
                }
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                                           String error) {
                    // Only logged; reward handling happens in onRewardArrived.
                    LManager.ilog(TAG + "RewardAdInteractionListener onRewardVerify:" + rewardVerify);
                }

            });

            // Shows on the Activity held by the weak reference, which is null if that Activity has
            // been collected.
            rewardVideoAd.showRewardVideoAd(activityWeakReference.get());
        }
    }
}
