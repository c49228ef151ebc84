/*
 * Runnable that carries an InitListener and the init TaskResult, and when run posts an
 * InitMainThreadTask built from itself through ThreadUtil.runOnMainThread.
 */
package com.branelin.sdk.command;

import com.base.util.ThreadUtil;
import com.branelin.sdk.task.TaskResult;

class InitBackgroundTask implements Runnable {
    final InitListener listener;
    final TaskResult result;

    InitBackgroundTask(InitListener listener, TaskResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        ThreadUtil.runOnMainThread(new InitMainThreadTask(this));
    }
}
