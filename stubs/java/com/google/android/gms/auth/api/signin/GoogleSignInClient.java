// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
// The sign-in intent stands for Google's sign-in screen. It carries the player that screen would
// sign in, built from the client id the options were given; whoever answers the activity result
// passes the intent back as the result data (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String EXTRA_ID = "googlesignin.id";
    static final String EXTRA_ID_TOKEN = "googlesignin.idToken";
    static final String EXTRA_DISPLAY_NAME = "googlesignin.displayName";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        String clientId = options.getServerClientId();
        String id = "g" + Math.abs(String.valueOf(clientId).hashCode());
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_ID_TOKEN, "google-id-token-" + id + "-" + clientId);
        intent.putExtra(EXTRA_DISPLAY_NAME, "Player " + id);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<Void>(null, null);
    }
}
