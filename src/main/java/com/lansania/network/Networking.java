package com.lansania.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.base.log.config.ApplicationContextHolder;

import java.io.File;

/**
 * The one Volley request queue of the ad code, created on first use. It is built on HurlStack
 * directly: Volley.newRequestQueue also links the Apache HTTP client, which newer Android no
 * longer has.
 */
public class Networking {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static RequestQueue getRequestQueue() {
        return getRequestQueue(ApplicationContextHolder.get());
    }
}
