package com.base.log.config;

import android.content.Context;

// Holds the application context for code that has no context of its own.
public class ApplicationContextHolder {
    private static Context context;

    public static void holdContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context get() {
        return context;
    }
}
