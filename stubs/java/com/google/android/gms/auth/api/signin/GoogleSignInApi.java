// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
// The result data is the sign-in intent passed back; no data gives no result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(GoogleSignInClient.EXTRA_ID)) {
            return null;
        }
        if (GoogleSignIn.cancelSignIn) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
        }
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra(GoogleSignInClient.EXTRA_ID),
                data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME));
        return new GoogleSignInResult(GoogleSignIn.lastSignedInAccount, new Status(0, null));
    }
}
