/*
 * Receives the result of the InitCommand started by SdkInitDependentTask2 and hands it, wrapped in
 * an InitBackgroundTask, to ThreadUtil.runInBackground. Its fields carry the owning task, its
 * start info and its completer along that chain to InitMainThreadTask.
 */
package com.branelin.sdk.command;

import com.base.util.ThreadUtil;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

class InitListener implements BaseTask.TaskCallback<CodeInfo> {
    final SdkInitDependentTask2 owner;
    final TaskStartInfo startInfo;
    final BaseTask.TaskCompleter completer;

    InitListener(SdkInitDependentTask2 owner,TaskStartInfo startInfo,BaseTask.TaskCompleter completer) {
        this.owner = owner;
        this.startInfo = startInfo;
        this.completer = completer;
    }

    @Override
    public void onFinished(TaskResult<CodeInfo> result) {
        ThreadUtil.runInBackground(new InitBackgroundTask(this,result));
    }
}
