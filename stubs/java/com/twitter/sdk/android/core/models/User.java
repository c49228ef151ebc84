// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
package com.twitter.sdk.android.core.models;

public class User {
    public final String idStr;
    public final String name;
    public final String email;
    public final String description;
    public final String profileImageUrl;

    public User(String idStr, String name, String email, String description, String profileImageUrl) {
        this.idStr = idStr;
        this.name = name;
        this.email = email;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
    }
}
