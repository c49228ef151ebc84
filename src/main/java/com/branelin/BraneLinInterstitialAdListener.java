package com.branelin;

/**
 * Interstitial ad callbacks keyed by placementId. Only the failure callback carries an error code
 * and message instead of BranelinAdInfo.
 */
public interface BraneLinInterstitialAdListener extends com.base.IPublic {
    /**
     * Interstitial ad loaded success callback<br />
     * 插页式广告加载成功
     *
     * @param placementId placementId
     * @param entityAdInfo
     */
    void onInterstitialLoaded(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * Interstitial ad load failure callback<br />
     * 插页式广告加载失败
     *
     * @param placementId
     * @param errorCode   error code
     * @param errorMsg    error msg
     */
    void onInterstitialFailed(String placementId, int errorCode, String errorMsg);

    /**
     * Interstitial ad impression success callback<br />
     * 插页式广告展示成功
     *
     * @param entityAdInfo
     */
    void onInterstitialShown(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * Interstitial ad close callback<br />
     * 插页式广告关闭回调
     *
     * @param entityAdInfo
     */
    void onInterstitialDismissed(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * Interstitial ad clicked callback<br />
     * 插页式广告被点击回调
     *
     * @param entityAdInfo
     */
    void onInterstitialClicked(String placementId, BranelinAdInfo entityAdInfo);
}
