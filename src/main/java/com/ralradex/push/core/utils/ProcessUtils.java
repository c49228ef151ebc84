/*
 * Finds the current process's name by matching its pid among the running app processes.
 * isMainProcess uses that name to tell whether code runs in the app's default process, which
 * Android names after the package.
 */
package com.ralradex.push.core.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ProcessUtils {
    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        //通过Context的getSystemService(Context.ACTIVITY_SERVICE)获取 ActivityManager
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Stays empty when the manager or list is unavailable or no entry matches; a null entry
        // ends the scan early and returns whatever name was found so far.
        String processName = "";
        //ActivityManager.getRunningAppProcesses()方法可以获取到一个包含ActivityManager.RunningAppProcessInfo的列表
        if (mActivityManager != null && mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess == null) {
                    return processName;
                }
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        }
        return processName;
    }

    /**
     * 判断是否在主进程
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }
}
