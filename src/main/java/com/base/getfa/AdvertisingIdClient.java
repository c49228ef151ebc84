package com.base.getfa;

import android.content.Context;

import java.io.IOException;

// Google advertising id lookup. Google Play services is not part of this build, so there is no
// id to read and every lookup fails.
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    public static class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
