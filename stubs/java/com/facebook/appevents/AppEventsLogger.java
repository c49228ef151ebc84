// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (app events; not served
// by any registry here): only the members the SDK calls. Each event is printed, one line (a
// purchase as "purchase AMOUNT CURRENCY"), and the last few are kept in EVENTS.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void activateApp(Application application, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        EVENTS.add(eventName + " " + parameters);
        System.out.println("Facebook logEvent " + eventName + " " + parameters);
        while (EVENTS.size() > 20) {
            EVENTS.remove(0);
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        logEvent("purchase " + purchaseAmount + " " + currency, parameters);
    }
}
