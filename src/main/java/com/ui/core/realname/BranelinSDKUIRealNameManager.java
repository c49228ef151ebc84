/*
 * Shared entry point that obtains a CommonRealNameView from ClassUtils and either shows its guide
 * page or starts the real-name flow. The view is kept between calls and passed back to ClassUtils
 * each time. Starting the flow resets the static login state, so the new view begins from scratch.
 */
package com.ui.core.realname;

import android.content.Context;

import com.ui.core.CommonListener;
import com.ui.core.utils.ClassUtils;

public class BranelinSDKUIRealNameManager {

    private static BranelinSDKUIRealNameManager instance;
    private CommonRealNameView realNameView = null;

    private BranelinSDKUIRealNameManager(){
    }

    /**
     * Created lazily on the first call; the check repeated inside the synchronized block keeps two
     * racing threads from each making an instance.
     */
    public static BranelinSDKUIRealNameManager getInstance(){

        if(instance==null) {
            synchronized (BranelinSDKUIRealNameManager.class) {
                if(instance==null) {
                    instance=new BranelinSDKUIRealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示实名认证引导界面
     * @param context 上下文
     * @param listener 回调
     */
    public void showGuidPageView(Context context, CommonListener<Object, Object> listener){
        if (listener == null && context == null) {
            ClassUtils.RealNameLogUtil.e("showGuidPageView context or listener is null");
            return;
        }
        // The previous view goes in and the result replaces it, even when null, so a null result
        // also drops the kept view.
        realNameView = ClassUtils.getCommonRealNameView(context, realNameView, true);
        if (realNameView != null) {
            ClassUtils.RealNameLogUtil.e("invoke showGuidPage");
            realNameView.showGuidPage(listener);
        } else {
            ClassUtils.RealNameLogUtil.e("invoke showGuidPageView commonRealNameView is null");
        }
    }

    /**
     * 显示实名认证界面
     * @param context 上下文
     * @param listener 回调
     */
    public void showRealNameView(Context context, CommonListener<Object, Object> listener) {
        if (listener == null && context == null) {
            ClassUtils.RealNameLogUtil.e("showRealNameView context or listener is null");
            return;
        }
        realNameView = ClassUtils.getCommonRealNameView(context, realNameView, true);

        if (realNameView != null) {
            ClassUtils.RealNameLogUtil.e("invoke start");
            // Set before start so the view can call success or failed on it from allowEntryGame or
            // limitTime.
            realNameView.addictionCallBack = listener;
            // A new view has not let the player in yet, even when an earlier one did, and the
            // earlier view's heartbeat loop stops at its next run.
            CommonRealNameView.loggedIn = false;
            CommonRealNameView.heartBeatTask = null;
            realNameView.start();
        } else {
            ClassUtils.RealNameLogUtil.e("invoke showRealNameView commonRealNameView is null");
        }

    }
}
