/*
 * Carries a URL and an untyped parameter map, both stored as given. It passes null as the context
 * to TaskStartInfo, so this holder has no context.
 */
package com.branelin.sdk.commond.Info;

import com.branelin.sdk.task.TaskStartInfo;

import java.util.Map;

public class UrlParamsInfo extends TaskStartInfo {
    Map params =null;
    String url = null;
    public UrlParamsInfo(String url, Map params) {
        super(null);
        this.params= params ;
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
    public Map getParams(){
        return params;
    }
}
