package com.branelin.sdk.command;

import com.branelin.sdk.commond.Info;
import com.branelin.sdk.task.BaseTask;

/**
 * Never calls complete or fail, and its name is null.
 */
public class EmptyCommand extends BaseTask<Info.ConfigurationInfo, Object> {
    @Override
    protected void doExecute(Info.ConfigurationInfo startInfo, BaseTask<Info.ConfigurationInfo, Object>.TaskCompleter callback) {
        // do nothing
    }

    @Override
    public String getName2() {
        return null;
    }
}
