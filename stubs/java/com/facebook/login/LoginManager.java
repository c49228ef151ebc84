// Stand-in for the Facebook Login SDK: only the members this SDK calls.
// A login completes at once: it makes an access token for a user built from the app's package
// name, or reports a cancel when a test sets cancelLogin.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    public static boolean cancelLogin = false;

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (cancelLogin) {
            callback.onCancel();
            return;
        }
        String userId = String.valueOf(Math.abs(activity.getPackageName().hashCode()));
        AccessToken token = new AccessToken("fb-token-" + userId + "-" + System.currentTimeMillis(), userId);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
