/*
 * Carries a context and a title string that is fixed at construction.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.TaskStartInfo;

public class TitleInfo extends TaskStartInfo {
    private String title;
    public TitleInfo(Context context,String title) {
        super(context);
        this.title = title;
    }
    public String getTitle(){
        return title;
    }
}
