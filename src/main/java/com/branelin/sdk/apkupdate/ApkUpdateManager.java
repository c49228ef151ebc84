/*
 * Runs an in-app update from a server response. checkUpdate reads the update_info object and, by
 * its method, shows either a store dialog that opens a shop URL or a download dialog. The download
 * path asks for storage permissions, builds a DownloadTask and Downloader in prepareDownload, and
 * reports progress and results through ExplicitDownloadCallback into the shared UpdateDialog. A
 * finished download is MD5-checked. startInstall then confirms the permission to install unknown
 * apps, sending the user to settings and re-checking on activity resume, before installApk
 * launches the system installer.
 */
package com.branelin.sdk.apkupdate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.util.LogUtil;
import com.base.util.PackageUtil;
import com.base.util.ResourceUtil;
import com.base.util.StringUtil;
import com.base.util.encrypt.MD5Util;
import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.apkupdate.download.DownloadCallback;
import com.branelin.sdk.apkupdate.download.DownloadTask;
import com.branelin.sdk.apkupdate.download.Downloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApkUpdateManager {

    /**
     * Request code used when opening the unknown-sources settings; the grant is detected by the
     * resume callback in checkInstallPermission, not by a result handler.
     */
    private static final int REQUEST_INSTALL_SETTINGS = 1;
    UpdateDialog updateDialog;
    boolean enabled = true;
    private UpdateInfo updateInfo;
    private Downloader downloader;
    /**
     * Latest download percentage, 0 to 100, written by onProgress.
     */
    int progress = 0;
    DownloadTask downloadTask;
    static boolean dismissed;
    /**
     * Set once a download has started after a permission grant, so a repeated
     * onFinishPermissionAsk doesn't start a second one. It is cleared when a download flow ends in
     * success or after the last retry.
     */
    private boolean permissionHandled = false;
    /**
     * Failed downloads restart while retryCount stays below this, so one update gets at most five
     * attempts in total.
     */
    private final int maxRetries = 5;
    /**
     * Lives on the manager, so it counts failures across restarts; only the retry branch
     * increments it.
     */
    private int retryCount = 0;
    /**
     * False while a permission request is pending, so extra taps on the update button are ignored
     * until it returns.
     */
    private boolean clickable = true;

    /**
     * Work to run once installing packages is allowed.
     */
    interface InstallPermissionCallback {
        public void run();
    }

    /**
     * Builds the dialog with built-in text as the third argument of each resource lookup. The key
     * listener consumes every key, including back, and the dialog can't be cancelled, so the only
     * way out is the button that opens settings.
     */
    private void showInstallPermissionDialog(Context context) {
        String title = ResourceUtil.getResourceString(context, "branelin_install_permission_title", "Update prompt");
        String message = ResourceUtil.getResourceString(context, "branelin_install_permission_message", "We need APK installation authority for game update, please click"
                +" OK to jump to settings and allow.");
        String positiveBtn = ResourceUtil.getResourceString(context, "branelin_install_permission_btn", "Sure");

        android.app.AlertDialog mDialog = new android.app.AlertDialog
                .Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openInstallSettings(context);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setCancelable(false)
                .create();
        mDialog.show();

    }

    /**
     * Opens the per-app install-unknown-apps settings for this package. The context must be an
     * Activity because of the cast; if no such settings screen exists, the failure is only logged.
     */
    private void openInstallSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            ((Activity) context).startActivityForResult(intent, REQUEST_INSTALL_SETTINGS);
        } catch (ActivityNotFoundException exception) {
            LogUtil.e("ApicomPat Settings activity not found for action: " + Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            Map<String, Object> params = new HashMap<>();
            params.put("error", exception.getMessage());
        }
    }

    /**
     * Instances come only from newInstance(), which builds a fresh manager with its own state on
     * each call.
     */
    private ApkUpdateManager() {

    }

    public static ApkUpdateManager newInstance() {
        return new ApkUpdateManager();
    }

    /**
     * onShow fires after an update dialog is put up. onSkip fires when no update applies, or when
     * the user leaves through the dialog's cancel or close listener.
     */
    public interface UpdateListener {

        void onSkip();

        void onShow();

    }

    /**
     * Parses the response, then picks a path from the method string: DOWNLOAD, SHOP, or skip.
     */
    public void checkUpdate(final Context context, String responseJson, final UpdateListener listener) {
        LogUtil.d("testLogcheckUpdate:" + responseJson);
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // optJSONObject returns null when "update_info" is missing or isn't an object, so
            // toString() throws. The catch logs error 10027, and updateInfo keeps its earlier
            // value, null on a fresh instance.
            String updateInfoJson = jsonObject.optJSONObject("update_info").toString();
            updateInfo = UpdateInfo.fromJson(updateInfoJson);
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>();
            params.put("errorMsg", e.getMessage());
            BranelinSDKEvents.logSDKError("parse_update_info_from_json_fail", params,
                    new BranelinSDKError.Builder(10027)
                            .setException(e).build(), new BranelinSDKModuleInfo("apkupdate", "apkupdatemanager"));
        }
        if (updateInfo != null && context != null) {
            LogUtil.d("testLogupdateInfo:" + updateInfo.toString());
            // The comparison is exact and case-sensitive, so "download" falls through to the
            // methodError branch.
            if ("DOWNLOAD".equals(updateInfo.getMethod())) {
                BranelinSDKEvents.logSDKInfo("SDK_apkNeedToUpdateWithDownload",
                        new BranelinSDKModuleInfo("sdk", "apkupdate"));
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSkip();
                        }
                    }
                };
                // The cancel listener passed in routes a dismiss to listener.onSkip().
                showDownloadUpdate(context, cancelListener);
                if (listener != null) {
                    listener.onShow();
                }
            } else if ("SHOP".equals(updateInfo.getMethod())) {
                BranelinSDKEvents.logSDKInfo("SDK_apkNeedToUpdateWithGotoShop",
                        new BranelinSDKModuleInfo("sdk", "apkupdate"));
                View.OnClickListener closeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSkip();
                        }
                    }
                };
                showShopUpdate(context, updateInfo, closeListener);
                if (listener != null) {
                    listener.onShow();
                }
            } else {
                // Any other method, null included, is logged with reason methodError and treated
                // as no update.
                BranelinSDKEvents.logSDKInfo("SDK_apkNotNeedToUpdate", new HashMap() {
                    {
                        put("reason", "methodError");
                        put("method", updateInfo.getMethod());
                    }
                }, new BranelinSDKModuleInfo("sdk", "apkupdate"));
                // 更新信息出错
                if (listener != null) {
                    listener.onSkip();
                }
            }
        } else {
            // Reached when parsing left no update info or the context is null.
            BranelinSDKEvents.logSDKInfo("SDK_apkNotNeedToUpdate", new HashMap() {
                {
                    put("reason", "paramError");
                }
            }, new BranelinSDKModuleInfo("sdk", "apkupdate"));
            if (listener != null) {
                listener.onSkip();
            }
        }

    }

    /**
     * The positive button opens the shop URL, passing the shop's package name along. The first
     * dialog flag is true only when the update isn't forced.
     */
    private void showShopUpdate(final Context context, final UpdateInfo info, View.OnClickListener listener) {
        LogUtil.d("testLogClickToOpen");
        View.OnClickListener setPositiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.startAppWithUrl(context,
                        info.getShop().getUrl(),
                        info.getShop().getPackageName());
            }
        };

        updateDialog = UpdateDialog.show(context, !info.isForceUpdate(), info.getMessage(), setPositiveListener,
                listener);

    }

    private void showDownloadUpdate(Context context, View.OnClickListener dismissEventClickListener) {
        LogUtil.d("testLogClickToDownLoadExplict");
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissEventClickListener != null) {
                    dismissEventClickListener.onClick(v);
                }
            }
        };
        View.OnClickListener updateListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tap does anything only when an APK entry exists and its URL starts with
                // "http", which also covers https; otherwise it is ignored.
                UpdateInfo.FileInfo apkInfo = updateInfo.getFile("APK");
                if (null != apkInfo && apkInfo.getUrl().startsWith("http")) {
                    if (!clickable) {
                        return;
                    }
                    // Cleared before the permission request so a second tap can't start another
                    // one; both permission outcomes set it back to true.
                    clickable = false;
                    PermissionFactory.create(v.getContext(), 32,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                            .askPermission(v.getContext(), new IPermRequestCallBackExt() {
                                @Override
                                public void onCancel() {
                                    clickable = true;
                                }

                                @Override
                                public void onFinishPermissionAsk() {
                                    if (!permissionHandled) {
                                        if (updateDialog != null) {
                                            // The dialog switches to progress mode and becomes
                                            // non-cancelable before the download starts.
                                            updateDialog.showProgress(context);
                                            updateDialog.setCancelable(false);
                                        }
                                        // prepareDownload must run before start(), because start()
                                        // uses the Downloader built there.
                                        prepareDownload(context, new ExplicitDownloadCallback(context));
                                        downloader.start();
                                        permissionHandled = true;
                                    }
                                    clickable = true;
                                }
                            });

                }
            }
        };
        // The dismiss listener from checkUpdate is passed straight to the dialog, so dismissing it
        // reports onSkip.
        updateDialog = UpdateDialog.show(context, !updateInfo.isForceUpdate(), updateInfo.getMessage(), updateListener, dismissEventClickListener);
        // Closing the dialog cancels a running download; before any download has been prepared,
        // downloader is null and nothing happens.
        updateDialog.setCloseListener(new UpdateDialog.CloseListener() {
            @Override
            public void onClose() {
                LogUtil.d("");
                if (downloader != null) {
                    downloader.cancel();
                }

            }
        });

    }


    /**
     * Expects updateInfo to hold an APK entry, which the click handler checks. Each call replaces
     * downloadTask and downloader, so a retry starts from a new task in the "branelin" folder,
     * carrying the expected MD5.
     */
    private void prepareDownload(Context context, DownloadCallback callback) {
        UpdateInfo.FileInfo apkInfo = updateInfo.getFile("APK");
        downloadTask = new DownloadTask();
        downloadTask.setDirName("branelin");
        LogUtil.e("DownloadUtilspath==" + "branelin");
        downloadTask.setCallback(callback);
        downloadTask.setUrl(apkInfo.getUrl());
        downloadTask.setMd5(apkInfo.getMd5());
        downloader = new Downloader(downloadTask, context);
    }


    /**
     * Feeds download events into updateDialog and decides whether to install, retry or stop.
     */
    class ExplicitDownloadCallback implements DownloadCallback {

        String progressText = null;
        Context context;

        public ExplicitDownloadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onStateChanged(int state) {

        }

        @Override
        public void onSuccess(String path) {
            if (updateDialog != null) {
                updateDialog.showDownloadComplete();
            }
        }

        /**
         * Code 0 with a matching MD5 leads to installation; any other code, or a mismatch, deletes
         * the file and may retry.
         */
        @Override
        public void onDownloadFinished(int code) {
            if (updateDialog != null) {
                updateDialog.refreshState();
                if (updateDialog.getContext() != null) {
                    // Prefers the dialog's context for the install and the toasts when the dialog
                    // has one.
                    context = updateDialog.getContext();
                }
            }
            if (code == 0 && verifyApkMd5(context, downloadTask.getFilePath(),
                    downloadTask.getMd5())) {
                startInstall(context);
            } else {
                File file = new File(downloadTask.getFilePath());
                if (file.exists()) {
                    file.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                LogUtil.d("ExplictDownLoadCallback error code:" + code);
                ToastUtil.bottom("DownLoad Error Please Try Later", context);

                // retry the download until the limit is reached
                retryCount++;
                if (retryCount < maxRetries) {
                    prepareDownload(context, this);
                    downloader.start();
                    return;
                }
            }
            // Clearing this lets a later tap on the update button start a new download.
            permissionHandled = false;
        }


        @Override
        public void onProgress(int total, int done) {
            // For example, done 512 of total 2048 gives 0.25, times 100, which is 25.
            progress = (int) (((float) done / total) * 100);
            LogUtil.d("onProcess:" + ((float) done / total));
            if (updateDialog != null) {
                // The label text is looked up once and reused for every later progress update; it
                // is empty when there is no context.
                if (progressText == null) {
                    if (context == null) {
                        progressText = "";
                    } else {
                        progressText = ResourceUtil.getResourceString(context, "branelin_apkupdate_download_tips");
                    }
                }
                // Shows the label followed by the number, so an empty label with 25 displays "25".
                updateDialog.setProgress(progress, progressText + "" + progress + "");
            }
        }

        @Override
        public void onStart() {
            if (updateDialog != null) {
                updateDialog.refreshState();
            }
        }
    }


    private void startInstall(Context context) {

        // Installs only if the downloaded file is still on disk; otherwise an empty toast is shown
        // and nothing else happens.
        File file = new File(downloadTask.getFilePath());
        if (!file.exists()) {
            ToastUtil.bottom("", context);
            return;
        }

        checkInstallPermission(context, new InstallPermissionCallback() {
            @Override
            public void run() {
                installApk(context);
            }
        });

    }

    /**
     * Before API 26 the callback runs at once. After that, if the manifest doesn't request
     * REQUEST_INSTALL_PACKAGES, it also runs at once. When the permission is declared but not
     * granted, the settings dialog is shown and a lifecycle callback re-checks on every activity
     * resume.
     */
    private void checkInstallPermission(final Context context, final InstallPermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.run();
            return;
        }

        //检查是否允许安装未知知应用
        PackageManager pm = context.getPackageManager();
        try {
            LogUtil.d("check-androidManifest-install-Permission-start");
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            boolean isContained = false;
            int i = 0;
            // Scans the declared permissions for REQUEST_INSTALL_PACKAGES, stopping at the first
            // match.
            while (i < info.requestedPermissions.length) {
                String item = info.requestedPermissions[i];
                if (item.equals("android.permission.REQUEST_INSTALL_PACKAGES")) {
                    isContained = true;
                    break;
                }
                i += 1;
            }
            LogUtil.d("check-androidManifest-install-Permission-result: " + isContained);
            if (!isContained) {
                callback.run();
                return;
            }

        } catch (Exception ee) {
            LogUtil.d("check-androidManifest-install-Permission-e");
            ee.printStackTrace();
        }

        // Runs on each activity resume after the user comes back from settings. It unregisters
        // itself and installs once the permission is granted; otherwise it shows the dialog again.
        Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(final Activity activity) {
                boolean hasInstallPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                } else {
                    hasInstallPermission = true;
                }
                LogUtil.d("ApiCompat: onActivityResume---hasInstallPermission: " + hasInstallPermission);
                if (hasInstallPermission) {
                    ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                    callback.run();
                } else {
                    showInstallPermissionDialog(activity);
                }
            }

            // ignore methods below
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        };

        // Reached only on API 26 and above, where canRequestPackageInstalls exists.
        boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        LogUtil.d("ApiCompat: hasInstallPermission: " + hasInstallPermission);

        if (!hasInstallPermission) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            showInstallPermissionDialog(context);
        } else {
            callback.run();
        }



    }

    /**
     * Before API 26 with non-market installs disabled, this shows a tip and opens security
     * settings instead of installing. Otherwise it sends an APK view intent to the system
     * installer.
     */
    private void installApk(Context context) {
        File file = new File(downloadTask.getFilePath());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && !PackageUtil.enableInstallNonMarketApps(context)) {
            ToastUtil.centerL(ResourceUtil.getResourceString(context, "branelin_nomaket_tips"),
                    context);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK allows starting from a non-Activity context; the read grant lets the
            // installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getApplicationContext().getPackageName();
                // The authority is the package name plus ".CustomerProvider", such as
                // com.example.game.CustomerProvider, and must match a FileProvider declared in the
                // manifest.
                Uri uri = FileProvider.getUriForFile(
                        context, packageName + ".CustomerProvider", file);
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns true without hashing when the expected MD5 is blank. Otherwise it compares the
     * file's hash to the expected one ignoring case, and returns false on a mismatch or an
     * exception.
     */
    private boolean verifyApkMd5(Context context, String path, String md5) {

        if (!StringUtil.isBlank(md5)) {
            try {
                String fileMD42 = MD5Util.getMD5String2(context, new File(path));
                LogUtil.d("addtion resource md5==" + fileMD42);
                if (!fileMD42.toUpperCase().equals(md5.toUpperCase())) {
                    LogUtil.d("checkApkMD5 error");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("checkApkMD5 exception：" + e);
                return false;
            }
        }

        LogUtil.d("checkApkMD5 succeed");
        return true;

    }


}
