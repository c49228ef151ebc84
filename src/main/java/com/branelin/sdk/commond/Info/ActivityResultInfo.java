/*
 * Holds the request code, result code and result Intent of an activity result, on top of
 * TaskStartInfo's context. The fields keep Java defaults (0, 0, null) until set.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.Intent;

import com.branelin.sdk.task.TaskStartInfo;

public class ActivityResultInfo extends TaskStartInfo {
    int requestCode ;
    int resultCode;
    Intent data;
    public ActivityResultInfo(Context context) {
        super(context);
    }
    /**
     * Each setter returns this, so all three values can be filled in one chained expression after
     * construction.
     */
    public ActivityResultInfo setRequestCode(int requestCode){
        this.requestCode = requestCode;
        return  this;
    }
    public int getRequestCode(){
        return requestCode;
    }
    public int getResultCode(){
        return resultCode;
    }
    public Intent getData(){
        return  data;
    }
    public ActivityResultInfo setResultCode(int resultCode){
        this.resultCode = resultCode;
        return this;
    }
    public ActivityResultInfo setData(Intent data){
        this.data = data;
        return this;
    }


}
