package com.branelin;

/**
 * Unlike the other ad listeners, splash callbacks carry no placementId or ad info. Only failure
 * carries data.
 */
public interface BraneLinSplashAdListener extends com.base.IPublic {
    /**
     * load success callback<br />
     * 加载成功回调
     */
    void onSplashLoaded();

    /**
     * splash ad display callback<br />
     * 开屏广告展示回调
     */
    void onSplashShow();

    /**
     * splash ad click callback<br />
     * 开屏广告点击回调
     */
    void onSplashClicked();

    /**
     * splash ad dismissed callback<br />
     * 开屏广告消失回调
     */
    void onSplashDismissed();

    /**
     * splash ad load fail callback<br />
     * 开屏广告加载失败回调
     */
    void onSplashFailed(int errorCode, String errorMsg);
}
