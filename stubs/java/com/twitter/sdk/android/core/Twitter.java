// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
