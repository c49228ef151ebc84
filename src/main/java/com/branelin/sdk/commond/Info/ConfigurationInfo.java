/*
 * Pairs a context with an Android Configuration, both given at construction. There is no setter,
 * so the configuration stays the reference passed in.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;
import android.content.res.Configuration;

import com.branelin.sdk.task.TaskStartInfo;

public class ConfigurationInfo extends TaskStartInfo {
    Configuration configuration;
    public ConfigurationInfo(Context mContext, Configuration configuration) {
        super(mContext);
        this.configuration = configuration;
    }
    public Configuration getConfiguration(){
        return configuration;
    }
}
