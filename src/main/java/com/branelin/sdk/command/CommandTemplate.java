/*
 * Built on SingleTask, this gates every subclass behind the app-init check. The final doExecute
 * forwards to execute only when AppInitCmd reports initialization. Otherwise it builds error 10009
 * and lets handleError decide whether the completer is failed.
 */
package com.branelin.sdk.command;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskStartInfo;

public abstract class CommandTemplate<StartInfo extends TaskStartInfo, FinishMessage> extends
        SingleTask<StartInfo, FinishMessage> {

    @Override
    protected final void doExecute(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.TaskCompleter callback) {


        // Checked on each start; nothing here waits for init or retries later.
        if (!AppInitCmd.isInitialized()) {
            BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(10009)
                    .reason("AppinitError_HadNotCall")
                    .domain("SDKErrorDomainSDKClient")
                    .build();
            if (!handleError(startInfo, branelinSDKError )) {
                callback.fail(branelinSDKError);
            }
        } else {
            execute(startInfo, callback);
        }
    }

    /**
     * Runs only once the init check has passed, and gets the completer unchanged.
     */
    protected abstract void execute(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.TaskCompleter callback);

    /**
     * A true result suppresses callback.fail for the not-initialized error; false fails the task
     * with it.
     */
    protected abstract boolean handleError(StartInfo startInfo, BranelinSDKError error);
}
