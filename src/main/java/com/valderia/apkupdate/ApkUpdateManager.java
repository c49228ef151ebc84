/*
 * Static entry points for the app-update feature, each forwarding to the single
 * ApkUpdateController instance. checkUpdate, checkUpdateForGame and checkExtraApk wrap the
 * controller call in a Runnable handed to ThreadUtil.runOnMainThread, while onResume and
 * executeInstallApk call the controller directly on the caller's thread. The manager keeps no
 * state of its own, so any ordering between these calls is up to the controller.
 */
package com.valderia.apkupdate;

import android.content.Context;

import com.IPublic;
import com.valderia.apkupdate.controller.ApkUpdateController;
import com.valderia.core.utils.app.ThreadUtil;

/**
 * 檢測升級管理類: 調用ApkUpdateController來實現
 *
 */
public class ApkUpdateManager{

    /**
     * 檢測應用升級需要的回調接口
     *
     */
    public interface CheckCallback extends IPublic {
        //需要更新
        public void onApkNeedToUpdate();

        //不需要更新
        public void onApkUnUpdate();
    }

    /**
     * 執行檢測應用升級
     *
     * @param context
     * @param data
     * @param callback
     */
    public static void checkUpdate(final Context context, final String data , final CheckCallback callback){
        // The context, data and callback are final so the anonymous Runnable can capture them; the
        // controller call only happens when ThreadUtil runs it, not before this method returns.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ApkUpdateController.getInstance().checkUpdate(context, data, callback);
            }
        });
    }

    /**
     * 初始化執行檢測應用升級
     *
     * @param context
     */
    public static void checkUpdateForGame(final Context context) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The game check runs with no callback, so its outcome reaches no CheckCallback
                // listener; the cast gives the null the CheckCallback type in the call.
                ApkUpdateController.getInstance().checkUpdateForGame(context, (CheckCallback) null);
            }
        });

    }

    /**
     * 檢測額外的apk
     *
     * @param context
     */
    public static void checkExtraApk(final Context context) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ApkUpdateController.getInstance().checkExtraApk(context);
            }
        });
    }

    /**
     * @param context
     */
    public static void onResume(final Context context) {
        // Unlike the check methods, this is not posted through ThreadUtil, so the controller runs
        // on whatever thread the caller is using.
        ApkUpdateController.getInstance().onResume(context);
    }

    /**
     * 安裝下載apk
     *
     * @param context
     * @param path
     */
    public static void executeInstallApk(final Context context, final String path) {
        // Also called directly, so the path is handed to the controller on the caller's thread.
        ApkUpdateController.getInstance().installApk(context, path);
    }
}
