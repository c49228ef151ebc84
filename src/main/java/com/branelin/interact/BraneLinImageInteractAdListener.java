package com.branelin.interact;

import android.util.Size;
import android.view.View;

import com.base.IPublic;
import com.branelin.BranelinAdInfo;

/**
 * Callbacks for an image interact ad: one load result, either the view with its size or a failure
 * code and message, then a callback on each tap.
 */
public interface BraneLinImageInteractAdListener extends IPublic {
    /**
     * 广告加载完成回调
     * @param view 广告视图
     * @param adViewSize view的宽高信息
     * @param location 广告位置
     * @param adInfo 广告信息
     */
    void imageInteractDidLoad(View view, Size adViewSize, String location, BranelinAdInfo adInfo);
    /**
     * 广告加载失败回调
     * @param location 广告位置
     * @param size 广告尺寸
     * @param errorCode 错误码
     * @param msg 错误信息
     */
    void imageInteractDidLoadFailedForEntry(String location, Size size, int errorCode, String msg);

    /**
     * 图片点击回调
     * @param view 广告视图
     * @param adViewSize view的宽高信息
     * @param location 广告位置
     * @param adInfo 广告信息
     */
    void imageInteractDidTap(View view, Size adViewSize, String location, BranelinAdInfo adInfo);
}
