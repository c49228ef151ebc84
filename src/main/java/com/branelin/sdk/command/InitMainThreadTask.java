/*
 * Last step of the init chain: it reads the init TaskResult carried by the InitBackgroundTask,
 * then either calls the owner's start with the saved start info and completer, or handles the init
 * error.
 */
package com.branelin.sdk.command;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;

class InitMainThreadTask implements Runnable {
    final InitBackgroundTask backgroundTask;

    InitMainThreadTask(InitBackgroundTask backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    @Override
    public void run() {
        // On an init error the owner's checkError decides: false fails the completer with 10022,
        // while true leaves both fail and start uncalled, so nothing more happens here.
        if (backgroundTask.result.isError()) {
            if (!backgroundTask.listener.owner.checkError(backgroundTask.listener.startInfo, backgroundTask.result.getError())) {
                LogUtil.e("SdkinitDependentTask 10022");
                backgroundTask.listener.completer.fail(BranelinSDKError.newBuilder(10022)
                        .setClientMessage("SdkinitError")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        } else {
            backgroundTask.listener.owner.start(backgroundTask.listener.startInfo, backgroundTask.listener.completer);
        }
    }
}
