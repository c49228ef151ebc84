/*
 * Calls only JMData.onPause when executed. It returns a null task name and does not use its
 * completer.
 */
package com.branelin.sdk.command;

import com.base.log.JMData;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

public class AppPauseCommand extends BaseTask<TaskStartInfo, Object> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void doExecute(TaskStartInfo taskStartInfo, BaseTask<TaskStartInfo, Object>.TaskCompleter taskCompleter) {
        JMData.onPause();
    }
}
