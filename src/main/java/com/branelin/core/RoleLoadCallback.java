/*
 * Handles the result of one role report. On error it increments the core's shared loadTimes. While
 * that count stays below 3, it posts a RoleLoadRetryTask to the main looper three seconds later.
 * Success is only logged.
 */
package com.branelin.core;

import android.os.Handler;
import android.os.Looper;

import com.base.util.LogUtil;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.sdk.commond.Info.NameInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;

class RoleLoadCallback implements BaseTask.TaskCallback<NameInfo> {
    final BranelinSDKCore core;
    final BranelinSDKRoleInfo info;

    RoleLoadCallback(BranelinSDKCore core, BranelinSDKRoleInfo info) {
        this.core = core;
        this.info = info;
    }

    @Override
    public void onFinished(TaskResult<NameInfo> result) {
        if (result.isError()) {
            LogUtil.e("testLog onRoleLoaded error:" + result.getError());
            core.loadTimes++;
            // Worked example: loadTimes goes from 0 to 1, then 1 to 2, and both pass the check;
            // going from 2 to 3 stops the retries.
            if (core.loadTimes < 3) {
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable r = new RoleLoadRetryTask(this);
                handler.postDelayed(r, 3000);
            }
        } else {
            LogUtil.e("testLog onRoleLoaded finish:" + result.getData().getName());
        }
    }
}
