/*
 * Carries a context and a single label string that is fixed at construction.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

public class LabelInfo extends TaskStartInfo {
    private String label;

    public LabelInfo(Context context,String label) {
        super(context);
        this.label = label;
    }
    public String getLabel(){
        return label;
    }
}
