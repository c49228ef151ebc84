/*
 * Every subclass task is gated behind the SDK's app-init check. The final doExecute runs the
 * subclass's execute only when AppInitCmd reports initialization. Otherwise it builds error 10009
 * and offers it to handleError before failing the completer.
 */
package com.branelin.sdk.command;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;

public abstract class CommandBase<StartInfo extends TaskStartInfo, FinishMessage> extends
        BaseTask<StartInfo, FinishMessage> {

    @Override
    protected final void doExecute(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.TaskCompleter callback) {


        // The check runs on every start, so a task started before app init never reaches execute
        // and needs a fresh start once init is done.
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
     * Called only after AppInitCmd.isInitialized() returned true, with the same completer
     * doExecute received.
     */
    protected abstract void execute(StartInfo startInfo, BaseTask<StartInfo, FinishMessage>.TaskCompleter callback);

    /**
     * Return true when the subclass dealt with the error itself, so callback.fail is skipped;
     * return false to let the base fail the task with it.
     */
    protected abstract boolean handleError(StartInfo startInfo, BranelinSDKError error);
}
