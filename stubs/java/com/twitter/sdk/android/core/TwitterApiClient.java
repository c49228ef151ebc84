// Stand-in for Twitter Kit (com.twitter.sdk.android.core): only the members this SDK calls.
// verifyCredentials answers with the session's own user.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }

    public class AccountService {
        /**
         * All three flags are ignored here, so email is null even when includeEmail is true,
         * unlike Twitter's account endpoint.
         */
        public PendingCall<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return new PendingCall<User>(new User(String.valueOf(session.getUserId()), session.getUserName(), null, "", "_normal"));
        }
    }

    public static class PendingCall<T> {
        private final T value;

        PendingCall(T value) {
            this.value = value;
        }

        public void enqueue(Callback<T> callback) {
            callback.success(new Result<T>(value));
        }
    }
}
