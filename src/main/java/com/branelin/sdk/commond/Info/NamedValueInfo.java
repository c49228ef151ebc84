/*
 * Carries a context and one string value. The empty-string default is always replaced by the
 * constructor argument, even a null one.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

public class NamedValueInfo extends TaskStartInfo {
    String value="";
    public NamedValueInfo(Context context,String value) {
        super(context);
        this.value = value;
    }
    public String getValue(){
        return value;
    }
}
