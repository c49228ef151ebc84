/*
 * Adapts a Play services sign-in task to a login callback: a successful task's account is wrapped
 * in a GooglePlayCredential and passed to onSuccess, while any other outcome becomes onFail with
 * code 10017 and the task's exception attached.
 */
package com.branelin.sdk.googlelogin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;

class SilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {
    final GoogleLoginManager manager;
    final AccountAuthenticator.LoginCallback callback;

    SilentSignInListener(GoogleLoginManager manager, AccountAuthenticator.LoginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        // isSuccessful is false for a cancelled task as well as a failed one, so a cancel is
        // reported here as a failure, not through onCancel.
        if (task.isSuccessful()) {
            GoogleSignInAccount signInAccount = task.getResult();
            if (callback != null) {
                callback.onSuccess(new GooglePlayCredential(signInAccount));
            }
        } else {
            // The exception may be null for a task that ended without one; it is printed only when
            // present but attached to the error either way, and a null callback drops the outcome.
            Exception exp = task.getException();

            if (exp != null) {
                exp.printStackTrace();
            }

            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("silentSignInGoogleFail").setException(exp).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        }
    }
}
