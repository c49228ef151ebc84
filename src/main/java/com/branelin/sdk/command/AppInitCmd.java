/*
 * Initializes the SDK once per process and then sets the static initialized flag. A run sets up a
 * distributor-specific vendor SDK, prepares the shared request headers, and restores the last
 * stored account into those headers and into LoginManager2 and AccountStore. The flag is set only
 * at the end of a run that gets that far, so later calls complete at once with "alreadyInit". A
 * run that stopped on a missing context can simply be called again. getProcessName is a separate
 * static helper that finds the calling process's name in the running-process list.
 */
package com.branelin.sdk.command;

import android.app.ActivityManager;
import android.content.Context;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.auth.vivo.VivoAuthInfo;
import com.branelin.sdk.commond.Info.NamedValueInfo;
import com.branelin.sdk.commond.Info.TextInfo;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.List;

public class AppInitCmd extends SingleTask<NamedValueInfo, TextInfo> {

    /**
     * Reports the static flag that doExecute sets after its first full run; nothing in this class
     * clears it again.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    static boolean initialized;
    static boolean pendingFlag;

    /**
     * Returns defaultProcessName in three cases: the system returns no process list, no entry
     * matches this pid, or any exception occurs on the way. An exception is printed and swallowed,
     * never thrown.
     */
    public static String getProcessName(Context context, String defaultProcessName) {
        String processName = defaultProcessName;

        try {
            int myPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList =
                    activityManager.getRunningAppProcesses();
            if (runningAppProcessesList == null) {
                return processName;
            }

            for (int j = 0; j < runningAppProcessesList.size(); ++j) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo =
                        runningAppProcessesList.get(j);

                // The first entry whose pid equals ours wins. For example, with pid 4321 in the
                // second entry, the loop stops at j = 1 and returns that entry's name.
                if (runningAppProcessInfo.pid == myPid) {
                    processName = runningAppProcessInfo.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

    @Override
    protected void doExecute(NamedValueInfo info, BaseTask<NamedValueInfo, TextInfo>.TaskCompleter completor) {
        LogUtil.i("CmdAppinit-onStart-1");
        // This check comes before the context check, so a repeat call succeeds even when its
        // context is null.
        if (initialized) {
            completor.complete(new TextInfo("alreadyInit"));
            return;
        }

        LogUtil.i("CmdAppinit-onStart-2");

        Context ctx = info.getContext();
        if (ctx == null) {
            completor.fail(BranelinSDKError.newBuilder(10009)
                    .message("Context empty").domain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        String distributor = SdkInfo.getValue(SdkInfo.SdkKey.KEY_DISTRIBUTOR, info.getContext());
        LogUtil.e("distributor:" + distributor);

        // Distributor names are matched exactly and case-sensitively. A null or any other value
        // skips vendor setup, and init carries on with the steps below.
        if (distributor != null) {
            if (distributor.equals("OPPO")) {
                GameCenterSDK.init(SdkInfo.getValue(SdkInfo.SdkKey.KEY_OPPO_APPAPPSECRET, info.getContext()), ctx);
            } else if (distributor.equals("VIVO")) {
                String appId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_VIVO_APPID, info.getContext());
                // The same app id is stored in VivoAuthInfo and handed to VivoUnionSDK.initSdk.
                VivoAuthInfo.setAppId(appId);
                VivoUnionSDK.initSdk(info.getContext(), appId, false);
            }
        }

        String gameId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, ctx);

        // The header map is initialized with the game id before any header is put, so the restored
        // account's token and account id end up in the map that the request commands read through
        // getHeadersMap.
        BranelinSDKEvents.setContextHolder(ctx);
        HeaderManager.getInstance().init(ctx,gameId);
        // 更新请求头里的 sdk 版本号
        HeaderManager.getInstance().putHeader("sdk_version", "3.2.4");
        CommonAccount currentAccount = AccountStore.getInstance(ctx).getLatestAccount();
        // With no stored account, the session headers are left unset and neither manager is given
        // a current account.
        if (currentAccount != null) {
            LogUtil.i("The sdk has been logged in before:" + currentAccount.toJsonString());
            // 更新请求头里的 【用户账号信息】
            HeaderManager.getInstance().putHeader("session-token", currentAccount.getSessionToken());
            HeaderManager.getInstance().putHeader("game-account-id", currentAccount.getGameAccountId());
            LoginManager2.getInstance().setCurrentAccount(currentAccount);
            AccountStore.getInstance(null).setCurrentAccount(currentAccount,false);
        }

        // Set only after every step above has run. An exception thrown earlier leaves it false, so
        // the next call runs the whole init again.
        initialized = true;

        completor.complete(new TextInfo("testFinish"));
    }

    @Override
    public String getTaskName() {
        return null;
    }

}
