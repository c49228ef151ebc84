/*
 * Rewarded-video adapter that bridges RewardVideoAd to the mediation loader's callbacks. load
 * creates and loads a RewardVideoAd on a background thread while holding the adapter's monitor,
 * and wires a listener that turns each ad event into the matching mediation callback. onDestroy
 * takes the same monitor to set the destroyed flag and clear the ad, so a load task that starts
 * afterwards does nothing. isReadyCondition and showAd both read the shared volatile ad reference,
 * and showAd displays it on the main thread only while it is still valid.
 */
package com.valderia.mediation.custom_adn;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
import com.valderia.ads.RewardVideoAd;
import com.valderia.ads.RewardVideoAdListener;
import com.valderia.ads.common.LManager;
import com.branelin.core.info.BranelinSDKError;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;

import java.util.Map;

public class CustomerRewardAdapter extends MediationCustomRewardVideoLoader {

    private static final String TAG = "JDCustomerRewardAdapter--";
    /**
     * Volatile because it is written by the background load task and read by isReadyCondition and
     * by showAd's main-thread runnable.
     */
    private volatile RewardVideoAd rewardVideoAd;
    /**
     * Read and written only under the adapter's monitor; it is set by onDestroy and checked at the
     * start of each load task.
     */
    private boolean destroyed;

    /**
     * 广告是否已经准备好
     * @return AD_IS_READY 广告已经准备好，否则 AD_IS_NOT_READY
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {

        // Ready only when an ad object exists and reports itself valid. The reference is null
        // before the first load task runs and after onDestroy.
        if (rewardVideoAd != null && rewardVideoAd.isValid()) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }

        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        final Context baseContext = context;
        LogUtil.d("LManager",
                TAG + " Thread = " + Thread.currentThread().getName() + "   加载到自定义的banner了 serviceConfig = " + serviceConfig);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Shares a lock with onDestroy: if destroy ran first the task returns at once, and
                // if this task holds the lock, destroy waits until loadAD returns.
                synchronized (CustomerRewardAdapter.this) {
                if (destroyed) {
                    return;
                }
                // Each load replaces any previous ad object, using the network slot id from
                // serviceConfig.
                rewardVideoAd = new RewardVideoAd(baseContext,
                        serviceConfig.getADNNetworkSlotId(),
                        new RewardVideoAdListener() {

                            // Each listener method logs the event and forwards it to the matching
                            // mediation callback.
                            @Override
                            public void onADClick() {

                                LogUtil.d("LManager",
                                        TAG +
                                                "onADClick");
                                CustomerRewardAdapter.this.callRewardVideoAdClick();
                            }

                            @Override
                            public void onADClose() {
                                LogUtil.d("LManager",
                                        TAG + "onADClose");
                                CustomerRewardAdapter.this.callRewardVideoAdClosed();
                            }

                            @Override
                            public void onADLoad() {
                                LogUtil.d("LManager",
                                        TAG + "onADLoad");
                                CustomerRewardAdapter.this.callLoadSuccess();
                            }

                            @Override
                            public void onADShow() {

                                LogUtil.d("LManager",
                                        TAG + "onADShow");
                                CustomerRewardAdapter.this.callRewardVideoAdShow();
                            }

                            // Client-domain errors report the client code and message, and all
                            // other domains report the domain code and message. A null error
                            // reports LOAD_ERROR with "no ad". Every error is reported as a load
                            // failure.
                            public void onError(BranelinSDKError error) {
                                LogUtil.d("LManager",
                                        TAG + "onError:" + error);
                                if (null != error) {
                                    if (BranelinSDKError.ErrorDomain.CLIENT_DOMAIN.equals(error.getErrorDomain())) {
                                        CustomerRewardAdapter.this.callLoadFail(error.getClientCode(), error.getClientMessage());
                                    } else {
                                        CustomerRewardAdapter.this.callLoadFail(error.getDomainCode(), error.getDomainMessage());
                                    }
                                } else {
                                    CustomerRewardAdapter.this.callLoadFail(CustomerAdapterConfig.LOAD_ERROR, "no ad");
                                }
                            }

                            @Override
                            public void onReward(Map<String, Object> map) {


                                LogUtil.d("LManager",
                                        TAG + "onReward");


                                // Missing slot data falls back to defaults: with a null adSlot or
                                // a null mediation slot, amount is 0 and rewardName is "".
                                float amount = (adSlot == null || adSlot.getMediationAdSlot() == null) ? 0 : adSlot.getMediationAdSlot().getRewardAmount();
                                String rewardName = adSlot == null ? "" : (adSlot.getMediationAdSlot() == null ? "" : adSlot.getMediationAdSlot().getRewardName());

                                // 构造 MediationRewardItem 对象，避免匿名类内使用赋值后变量需要 final 修饰符
                                final float finalAmount = amount; // 将 amount 赋值给 final 变量
                                final String finalRewardName = rewardName; // 将 rewardName 赋值给 final 变量
                                // The item returns the captured amount and name and passes the
                                // network's map through as custom data. rewardVerify returns true,
                                // so every onReward is reported as verified.
                                MediationRewardItem mediationRewardItem = new MediationRewardItem() {
                                    @Override
                                    public float getAmount() {
                                        return finalAmount; // 使用 final 变量
                                    }

                                    @Override
                                    public String getRewardName() {
                                        return finalRewardName; // 使用 final 变量
                                    }

                                    @Override
                                    public Map<String, Object> getCustomData() {
                                        return map;
                                    }

                                    @Override
                                    public boolean rewardVerify() {
                                        return true;
                                    }
                                };

                                CustomerRewardAdapter.this.callRewardVideoRewardVerify(mediationRewardItem);


                            }

                            @Override
                            public void onVideoCached() {
                                LogUtil.d("LManager",
                                        TAG + "onVideoCached");
                                CustomerRewardAdapter.this.callAdVideoCache();
                            }

                            @Override
                            public void onVideoComplete() {

                                LogUtil.d("LManager",
                                        TAG + "onVideoComplete");
                                CustomerRewardAdapter.this.callRewardVideoComplete();

                            }
                        }
                );
                // loadAD is called while the monitor is still held, so onDestroy cannot clear the
                // reference in between.
                rewardVideoAd.loadAD();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LManager.ilog("JDCustomerRewardAdapter--onDestroy");

        synchronized (this) {
            destroyed = true;
            // Clearing the reference makes isReadyCondition report not ready and makes a pending
            // showAd runnable skip the show.
            if (rewardVideoAd != null) {
                rewardVideoAd = null;
            }
        }
    }

    @Override
    public void showAd(Activity activity) {


        LogUtil.d("JDCustomerRewardAdapter--", "JDCustomerRewardAdapter--showAd");

        // The null and validity check runs inside the posted runnable, so an ad cleared or
        // invalidated before it runs is not shown, and no callback is made.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null && rewardVideoAd.isValid()) {
                    rewardVideoAd.show();
                }
            }
        });

    }
}
