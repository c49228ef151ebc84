// Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData (deferred app links; not
// served by any registry here): only the members the SDK uses. There is never a deferred link,
// so the fetch completes with null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
