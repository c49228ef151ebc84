package com.valderia.ads;

import com.branelin.core.info.BranelinSDKError;

import java.util.Map;

/**
 * Events of one RewardVideoAd. onError carries load failures (server or empty VAST) and playback
 * errors alike.
 */
public interface RewardVideoAdListener {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onADClose();

    void onVideoComplete();

    void onVideoCached();

    void onReward(Map<String, Object> map);

    void onError(BranelinSDKError error);
}
