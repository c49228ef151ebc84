package com.lansania.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.base.log.config.ApplicationContextHolder;

/**
 * The one Volley request queue of the ad code, created on first use.
 */
public class Networking {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static RequestQueue getRequestQueue() {
        return getRequestQueue(ApplicationContextHolder.get());
    }
}
