// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int CANCELED = 16;
    public static final int SIGN_IN_CANCELLED = 12501;
}
