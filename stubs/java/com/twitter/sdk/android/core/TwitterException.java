// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
