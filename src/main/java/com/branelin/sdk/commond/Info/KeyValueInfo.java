/*
 * Carries a context and one key/value string pair, both set only in the constructor and both
 * possibly null.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

public class KeyValueInfo extends TaskStartInfo {
    private String key,value;
    public KeyValueInfo(Context context,String key, String value) {
        super(context);
        this.key=key;
        this.value = value;
    }
    public String getKey(){return key;}
    public String getValue(){
        return value;
    }

}
