// Stand-in for the Facebook Login SDK: only the members this SDK calls.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
