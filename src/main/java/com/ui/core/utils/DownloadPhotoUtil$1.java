/*
 * Permission-request callback that saves a screenshot bitmap once the permission prompt ends. It
 * checks the requested permissions itself through ScreenshotSaver.hasPermissions instead of
 * relying on the prompt's result. When they are held, it hands the bitmap and listener to
 * ScreenshotSaver.saveScreenshot. Otherwise it shows a toast and reports "unauthorized" to the
 * listener, if there is one.
 */
package com.ui.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.ui.core.CommonListener;

class DownloadPhotoUtil$1 implements IPermRequestCallBack {
    final Activity context;
    final String[] permissionList;
    final Bitmap bitmap;
    final CommonListener commonListener;

    DownloadPhotoUtil$1(Activity activity, String[] strings, Bitmap bitmap, CommonListener commonListener) {
        this.context = activity;
        this.permissionList = strings;
        this.bitmap = bitmap;
        this.commonListener = commonListener;
    }

    @Override
    public void onFinishPermissionAsk() {
        LogUtil.i("获取权限");
        if (ScreenshotSaver.hasPermissions(this.context, this.permissionList)) {
            ScreenshotSaver.saveScreenshot(this.context, this.bitmap, this.commonListener);
            return;
        }
        // When no listener is set, the toast is the only sign of refusal.
        ToastUtil.center("save screenshot failed:unauthorized", this.context);
        CommonListener commonListener = this.commonListener;
        if (commonListener != null) {
            commonListener.failed("unauthorized");
            return;
        }
    }
}
