package com.ui.core.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receiver for screen rotation; subclasses re-fit their views in onReceive.
 */
public abstract class OrientationReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    }
}
