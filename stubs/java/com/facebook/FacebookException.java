// Stand-in for the Facebook Login SDK: only the members this SDK calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
