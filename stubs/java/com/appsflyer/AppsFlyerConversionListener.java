// Stand-in for the AppsFlyer Android SDK's com.appsflyer.AppsFlyerConversionListener (not served
// by any Maven registry here): only the callback the SDK implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);
}
