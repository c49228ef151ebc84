/*
 * On resume, notifies JMData and logs an app_resume event whose top_activity is the activity's
 * local class name. It then passes the same context to UpdateDialog.onResume.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.log.JMData;
import com.branelin.sdk.apkupdate.UpdateDialog;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.HashMap;

public class AppResumeCommand extends BaseTask<TaskStartInfo, Object> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void doExecute(TaskStartInfo taskStartInfo, BaseTask<TaskStartInfo, Object>.TaskCompleter taskCompleter) {
        JMData.onResume();
        // The context must be an Activity; any other type makes this cast throw ClassCastException
        // before the event is logged.
        final String localClassName = ((Activity) taskStartInfo.getContext()).getLocalClassName();
        JMData.onEvent("app_resume", new HashMap<String, String>() {
            {
                put("top_activity", localClassName);
            }
        });
        UpdateDialog.onResume(taskStartInfo.getContext());
    }
}
