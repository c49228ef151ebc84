package com.branelin;

/**
 * Rewarded video callbacks keyed by placementId. Both load failure and playback error pass an
 * error code and message instead of BranelinAdInfo.
 */
public interface BraneLinRewardedVideoListener extends com.base.IPublic {
    /**
     * load success callback<br />
     * 加载成功回调
     *
     * @param placementId placementId
     * @param entityAdInfo
     */
    void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * load failure callback<br />
     * 加载失败回调
     *
     * @param placementId
     * @param errorCode   error code
     * @param errorMsg    error msg
     */
    void onRewardedVideoLoadFailure(String placementId, int errorCode, String errorMsg);

    /**
     * start play callback<br />
     * 开始播放回调
     *
     * @param entityAdInfo
     */
    void onRewardedVideoStarted(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * play error callback<br />
     * 播放错误回调
     *
     * @param placementId
     * @param errorCode
     * @param errorMsg
     */
    void onRewardedVideoPlaybackError(String placementId, int errorCode, String errorMsg);

    /**
     * play end callback<br />
     * 播放结束回调
     *
     * @param entityAdInfo
     */
    void onRewardedVideoCompleted(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * click callback<br />
     * 点击回调
     *
     * @param entityAdInfo
     */
    void onRewardedVideoClicked(String placementId, BranelinAdInfo entityAdInfo);

    /**
     * closed callback<br />
     * 关闭回调
     *
     * @param entityAdInfo
     */
    void onRewardedVideoClosed(String placementId, BranelinAdInfo entityAdInfo);
}
