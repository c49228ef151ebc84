/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.valderia.core.utils.ui;

import android.content.Context;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
