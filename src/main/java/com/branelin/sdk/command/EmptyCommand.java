/*
 * A task over ConfigurationInfo whose doExecute calls nothing, so its completer is never given a
 * result or failure.
 */
package com.branelin.sdk.command;

import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.task.BaseTask;

public class EmptyCommand extends BaseTask<ConfigurationInfo, Object> {
    @Override
    protected void doExecute(ConfigurationInfo startInfo, BaseTask<ConfigurationInfo, Object>.TaskCompleter callback) {
        // do nothing
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
