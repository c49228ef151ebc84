/*
 * Makes a task wait for SDK initialization before doing its own work. doExecute runs InitCommand
 * with the start context. Its result is passed to a background thread and then to the main thread.
 * There, a failed init goes to checkError and a successful one calls the subclass's start with the
 * original start info and completer. doExecute is final, so subclasses only supply start and
 * checkError and cannot skip the init step.
 */
package com.branelin.sdk.command;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

public abstract class SdkInitDependentTask<StartInfo extends TaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
    @Override
    protected final void doExecute(StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.TaskCompleter completer) {
        // ExtrasInfo gets the caller's context and null as its second value. InitCallback keeps
        // this task, the start info and the completer for the later steps.
        BaseTask.executeTask(InitCommand.class, new ExtrasInfo(startInfo.getContext(), null), new InitCallback(this, startInfo, completer));
    }

    protected abstract void start(StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.TaskCompleter completer);

    protected abstract boolean checkError(StartInfo startInfo, BranelinSDKError error);

    class InitCallback implements BaseTask.TaskCallback<CodeInfo> {
        final TaskStartInfo startInfo;
        final SdkInitDependentTask owner;
        final BaseTask.TaskCompleter completer;

        InitCallback(SdkInitDependentTask context, TaskStartInfo startInfo, BaseTask.TaskCompleter completer) {
            this.owner = context;
            this.startInfo = startInfo;
            this.completer = completer;
        }

        @Override
        public void onFinished(TaskResult<CodeInfo> taskResult) {
            // The result is not handled on the calling thread. It goes to a background thread and
            // from there to the main thread, so both start and the 10022 failure run on the main
            // thread.
            ThreadUtil.runInBackground(new BackgroundTask(this, taskResult));
        }

        class BackgroundTask implements Runnable {
            final InitCallback callback;
            final TaskResult result;

            BackgroundTask(InitCallback callback, TaskResult result) {
                this.callback = callback;
                this.result = result;
            }

            @Override
            public void run() {
                ThreadUtil.runOnMainThread(new MainThreadStep(this));
            }

            class MainThreadStep implements Runnable {
                final BackgroundTask task;

                MainThreadStep(BackgroundTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    if (task.result.isError()) {
                        // If checkError returns true, the completer is left untouched here. If it
                        // returns false, the task fails with 10022, and that code replaces the
                        // original init error.
                        if (!callback.owner.checkError(callback.startInfo, (BranelinSDKError) task.result.getError())) {
                            LogUtil.e("SdkinitDependentSingleTask 10022");
                            task.callback.completer.fail(BranelinSDKError.newBuilder(10022).reason("SdkinitError").domain("SDKErrorDomainSDKClient").build());
                        }
                    } else {
                        callback.owner.start(callback.startInfo, (BaseTask.TaskCompleter) callback.completer);
                    }
                }
            }
        }
    }
}
