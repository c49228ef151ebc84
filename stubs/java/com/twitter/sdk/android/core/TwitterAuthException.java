// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
