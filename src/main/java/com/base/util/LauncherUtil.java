package com.base.util;

import android.content.Context;

// Hook called once SDK init has finished; there is nothing to do at launch in this build.
public class LauncherUtil {

    public static void onLauncher(Context context) {
    }
}
