package com.branelin;

import android.view.View;

/**
 * Native ad callbacks that also carry an instance id. Load success and dismiss pass the rendered
 * view, and load failure passes only an error code, with no message.
 */
public interface BranelinSDKNativeCustomAdListener extends com.base.IPublic {
  /**
   * 原生广告加载成功回调
   *
   * @param placementId
   * @param nativeAdView 原生广告渲染成功后的View
   * @param adId         instance id
   */
  void onNativeAdLoadSuccess(String placementId, View nativeAdView, String adId);

  /**
   * 原生广告加载失败回调
   *
   * @param placementId
   * @param adId        instance id
   * @param errCode     错误码
   */
  void onNativeAdLoadFail(String placementId, String adId, int errCode);

  /**
   * 原生广告展示回调
   *
   * @param placementId
   * @param adId        instance id
   */
  void onNativeAdDidShown(String placementId, String adId);

  /**
   * 原生广告点击回调
   *
   * @param placementId
   * @param adId        instance id
   */
  void onNativeAdClicked(String placementId, String adId);

  /**
   * 原生广告关闭回调
   *
   * @param placementId
   * @param nativeAdView   原生广告渲染成功后的View
   * @param adId           instance id
   */
  void onNativeAdDismissed(String placementId, View nativeAdView, String adId);
}
