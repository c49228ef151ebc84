package com.branelin.sdk.task;

import android.content.Context;

/**
 * What a task starts with: the caller's context, which may be null.
 */
public class TaskStartInfo {

    private Context context;

    public TaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
