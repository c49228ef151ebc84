/*
 * Carries a context and a string-keyed map of extras. The map is stored and returned as given,
 * without a copy, so changes made through either reference are shared.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

import java.util.Map;

public class ExtrasInfo extends TaskStartInfo {
    Map<String,Object> extras =null;
    public ExtrasInfo(Context context,Map<String,Object> extras) {
        super(context);
        this.extras = extras;
    }
    public Map<String,Object> getExtras(){
        return extras;
    }
}
