// Stand-in for Google Sign-In / Play Games services (com.google.android.gms): only the members this SDK calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
