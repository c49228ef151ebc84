package com.branelin.sdk.command;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

/**
 * Base for tasks that must not start until InitCommand has finished.
 */
public abstract class SdkInitDependentTask2<StartInfo extends TaskStartInfo, FinishMessage> extends BaseTask<StartInfo, FinishMessage> {
    @Override
    protected final void doExecute(StartInfo startInfo, TaskCompleter callback) {
        // InitCommand runs first. InitListener then calls start on success, or checkError on
        // failure.
        executeTask(InitCommand.class,
                new ExtrasInfo(startInfo.getContext(),null),
                new InitListener(this,startInfo,callback));
    }
    /**
     * Returning false fails the task with 10022. Returning true leaves the completer untouched.
     */
    protected abstract boolean checkError(StartInfo startInfo, BranelinSDKError error);

    protected abstract void start(StartInfo startInfo, TaskCompleter callback);
}
