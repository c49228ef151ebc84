// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
// authorize completes at once with a session for a user built from the app's package name, and
// makes it the active session; a test sets cancelAuthorize to make it fail the way a user cancel
// does.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static boolean cancelAuthorize = false;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (cancelAuthorize) {
            callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
            return;
        }
        long userId = Math.abs((long) activity.getPackageName().hashCode());
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken("tw-token-" + userId, "tw-secret-" + userId), userId, "twitter_user_" + userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
