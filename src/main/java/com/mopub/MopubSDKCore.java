/*
 * Passes the game activity's lifecycle callbacks to BranelinSDKCore through one eager singleton.
 * onActivityCreate runs appInit before the create hook. attachBaseContext, new intent and restart
 * are not passed on.
 */
package com.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.branelin.core.BranelinSDKCore;

/**
 * The game activity's lifecycle hooks, handed on to BranelinSDKCore. Creating the activity runs
 * the SDK's app init, which every command needs before it runs.
 */
public class MopubSDKCore {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final MopubSDKCore instance = new MopubSDKCore();

    public static MopubSDKCore getInstance() {
        return instance;
    }

    public Context onActivityAttachBaseContext(Context context) {
        // Returns the given context unchanged.
        return context;
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        // Runs on every activity create, so appInit runs again each time the activity is
        // recreated.
        BranelinSDKCore.getInstance().appInit(activity);
        BranelinSDKCore.getInstance().onActivityCreate(activity, bundle);
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityReStart(Activity activity) {
    }

    public void onActivityStart(Activity activity) {
        BranelinSDKCore.getInstance().onActivityStart(activity);
    }

    public void onActivityStop(Activity activity) {
        BranelinSDKCore.getInstance().onActivityStop(activity);
    }

    public void onActivityResume(Activity activity) {
        BranelinSDKCore.getInstance().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {
        BranelinSDKCore.getInstance().onActivityPause(activity);
    }

    public void onActivityDestroy(Activity activity) {
        BranelinSDKCore.getInstance().onActivityDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BranelinSDKCore.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        BranelinSDKCore.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onActivityBackPress(Activity activity) {
        // The back press is passed to a method with a different name, onActivityBackPressed.
        BranelinSDKCore.getInstance().onActivityBackPressed(activity);
    }
}
