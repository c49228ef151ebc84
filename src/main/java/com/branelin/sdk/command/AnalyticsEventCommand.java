/*
 * Forwards the URL and parameter map from the task input to JMData.onEvent. doExecute never calls
 * its completer, and the task name is null.
 */
package com.branelin.sdk.command;

import com.base.log.JMData;
import com.branelin.sdk.commond.Info.UrlParamsInfo;
import com.branelin.sdk.task.BaseTask;

public class AnalyticsEventCommand extends BaseTask<UrlParamsInfo, Object> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void doExecute(UrlParamsInfo urlParamsInfo, BaseTask<UrlParamsInfo, Object>.TaskCompleter taskCompleter) {
        JMData.onEvent(urlParamsInfo.getUrl(), urlParamsInfo.getParams());
    }
}
