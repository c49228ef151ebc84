package com.lansania.interact;

/**
 * What one load of an interact page measured, for ReportManager.reportWebViewEvent. Only the
 * loading time and the error are measured; the navigation fields stay empty.
 */
public class WebViewEvent {
    private final String loadingTime;
    private final String errorMsg;
    private String navigationURL;
    private String navigationType;
    private String navDuration;
    private String httpCode;
    private String navSession;
    private boolean preloading;

    public WebViewEvent(String loadingTime, String errorMsg) {
        this.loadingTime = loadingTime;
        this.errorMsg = errorMsg;
    }

    public String getLoadingTime() {
        return loadingTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getNavigationURL() {
        return navigationURL;
    }

    public String getNavigationType() {
        return navigationType;
    }

    public String getNavDuration() {
        return navDuration;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getNavSession() {
        return navSession;
    }

    public boolean isPreloading() {
        return preloading;
    }
}
