package com.branelin.interact;

import com.base.IPublic;
import com.branelin.BranelinAdInfo;

/**
 * Video playback callbacks for an interact ad, keyed by location: start, end, tap, and playback
 * error.
 */
public interface BraneLinVideoInteractListener extends IPublic {
    /**
     * 视频开始播放
     * @param location 广告位标识
     * @param adInfo 广告信息类
     */
    void videoInteractAdDidStartPlayingVideo(String location, BranelinAdInfo adInfo);

    /**
     * 视频播放完成
     * @param location 广告位标识
     * @param adInfo 广告信息类
     */
    void videoInteractAdDidEndPlayingVideo(String location, BranelinAdInfo adInfo);
    /**
     * 广告点击回调
     * @param location 广告位标识
     * @param adInfo 广告信息类
     */
    void videoInteractDidTap(String location, BranelinAdInfo adInfo);

    /**
     * 播放失败回调
     * @param location 广告位标识
     * @param adInfo 广告信息类
     */
    void videoInteractDidPlayError(String location, BranelinAdInfo adInfo);
}
