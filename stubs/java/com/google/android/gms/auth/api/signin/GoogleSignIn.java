// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
// A test sets cancelSignIn to make the next sign-in results report a user cancel.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    public static boolean cancelSignIn = false;

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
