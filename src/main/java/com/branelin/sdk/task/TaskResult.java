/*
 * Carries either a result payload or an error. isError only checks that error is non-null, so a
 * result built with null data still counts as success.
 */
package com.branelin.sdk.task;

import com.branelin.core.info.BranelinSDKError;

public class TaskResult<FinishMessage> {
    FinishMessage data = null;
    BranelinSDKError error = null;
    public TaskResult(FinishMessage data)
    {
        this.data = data;
    }

    public TaskResult(BranelinSDKError error)
    {
        this.error = error;
    }

    public BranelinSDKError getError()
    {
        return this.error;
    }

    public FinishMessage getData()
    {
        return this.data;
    }
    public boolean isError()
    {
        return this.error != null;
    }

    public boolean isSuccess()
    {
        return !isError();
    }
}
