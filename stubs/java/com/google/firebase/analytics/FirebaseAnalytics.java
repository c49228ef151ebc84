// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (no registry
// here serves it): only the members the SDK calls. Each event is printed, one line, and the last
// few are kept in EVENTS.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(name + " " + params);
        System.out.println("Firebase logEvent " + name + " " + params);
        while (EVENTS.size() > 20) {
            EVENTS.remove(0);
        }
    }
}
