/*
 * Base for results that carry a context, a boolean flag and a message. The constructor always
 * overwrites the defaults false and "", so a null message stays null.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

public class StatusInfo extends TaskStartInfo{
    private boolean enabled=false;
    private String message = "";
    public StatusInfo(Context context,boolean enabled, String message) {
        super(context);
        this.enabled = enabled;
        this.message = message;
    }
    public String getMessage(){
        return message;
    }
    public boolean isEnabled(){
        return  enabled;
    }
}
