package com.branelin.interact;

import com.base.IPublic;
import com.branelin.BranelinAdInfo;

/**
 * Lifecycle callbacks for an interact ad slot, keyed by location. The load, show, appear,
 * fail-to-show, close and reload stages each get their own callback.
 */
public interface BraneLinInteractAdListener extends IPublic {
    /**
     *  广告加载开始回调
     * @param location 位置标识
     * @param adInfo 广告信息
     */
    void interactAdStartLoading(String location, BranelinAdInfo adInfo);
    /**
     *  广告展示回调
     * @param location 位置标识
     * @param adInfo 广告信息
     */
    void interactAdDidShow(String location, BranelinAdInfo adInfo);
    /**
     * @param location 位置标识
     * @param adInfo 广告信息
     * 广告正在显示回调
     */
    void interactAdDidAppear(String location, BranelinAdInfo adInfo);
    /**
     * @param location 位置标识
     * @param adInfo 广告信息
     * 广告展示失败回调
     */
    void interactAdDidFailToShow(String location, BranelinAdInfo adInfo);
    /**
     *  广告关闭回调
     * @param location 位置标识
     * @param adInfo 广告信息
     */
    void interactAdDidClose(String location, BranelinAdInfo adInfo);
    /**
     *  广告重新拉取回调
     * @param location 位置标识
     * @param adInfo 广告信息
     */
    void interactAdReload(String location, BranelinAdInfo adInfo);
}
