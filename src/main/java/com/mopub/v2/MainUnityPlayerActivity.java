/*
 * Hosts a Unity player as the activity's whole content view and forwards lifecycle, input, memory
 * and configuration events both to the UnityPlayer and to the MopubSDKCore singleton. onCreate
 * first publishes the activity into MopubUnityPlugin's static fields, then builds the player from
 * the intent's "unity" command-line extra. attachBaseContext runs before onCreate and lets the SDK
 * core supply the base context. In the lifecycle hooks the SDK core is usually notified after the
 * framework's super call. In onPause and onResume the SDK core is notified before the player.
 */
package com.mopub.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.mopub.MopubSDKCore;
import com.mopub.MopubUnityPlugin;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class MainUnityPlayerActivity extends Activity
        implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer;

    /**
     * Hook for subclasses to rewrite the "unity" intent extra. The default returns it unchanged,
     * which is null when the launching intent has no such extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set, so this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These static fields are set before super.onCreate and the SDK callback, and each new
        // instance overwrites them with itself.
        MopubUnityPlugin.mContext = this;
        MopubUnityPlugin.mActivity = this;


        super.onCreate(savedInstanceState);

        // The SDK core is told about creation after the framework's onCreate but before the
        // UnityPlayer exists.
        MopubSDKCore.getInstance().onActivityCreate(this,savedInstanceState);

        // The possibly rewritten command line is written back onto the activity's own intent
        // before the UnityPlayer is constructed from this activity.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // Passing this as the second argument registers the activity for onUnityPlayerUnloaded and
        // onUnityPlayerQuitted.
        mUnityPlayer = new UnityPlayer(this, this);

        setContentView(mUnityPlayer);

        mUnityPlayer.requestFocus();
    }


    @Override
    protected void attachBaseContext(Context context) {
        // Whatever context the SDK core returns becomes the activity's base context, and this
        // happens before onCreate runs.
        super.attachBaseContext(MopubSDKCore.getInstance().onActivityAttachBaseContext(context));
    }


    // Notify Unity of various Activity lifecycle events.

    @Override
    public void onUnityPlayerUnloaded(){
        // When Unity unloads, the task is sent to the background rather than the activity being
        // finished.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted(){
        // Quitting the player ends the whole process, not just this activity.
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent before it is forwarded to
        // the player and the SDK core.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
        MopubSDKCore.getInstance().onActivityNewIntent(this,intent);

    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        try{
            // Use destroy() only if this UnityPlayer version provides it, otherwise fall back to quit()
            Class<?> unityCls = Class.forName("com.unity3d.player.UnityPlayer");
            // getMethod throws NoSuchMethodException when destroy is absent. Any exception thrown
            // by destroy itself also lands in the catch and triggers quit.
            unityCls.getMethod("destroy");
            mUnityPlayer.destroy();
        } catch (Exception notFound) {
            mUnityPlayer.quit();
        }
        super.onDestroy();
        // The SDK core is notified only after the framework's onDestroy has run.
        MopubSDKCore.getInstance().onActivityDestroy(this);

    }

    @Override protected void onStart()
    {
        super.onStart();
        MopubSDKCore.getInstance().onActivityStart(this);
    }

    @Override protected void onStop()
    {
        super.onStop();
        MopubSDKCore.getInstance().onActivityStop(this);
    }

    @Override protected void onPause()
    {
        super.onPause();
        MopubSDKCore.getInstance().onActivityPause(this);
        // On pause the SDK core hears first and the player second; onResume uses the same order,
        // with the player resumed last.
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        MopubSDKCore.getInstance().onActivityResume(this);

        mUnityPlayer.resume();
    }


    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is treated as low memory; every other trim level goes to
        // the framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        MopubSDKCore.getInstance().onConfigurationChanged(this,newConfig);

    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE key events bypass normal dispatch and go straight to the player. Other
        // key events follow normal dispatch, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The player's result is returned and the superclass handler is not called.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MopubSDKCore.getInstance().onActivityResult(this,requestCode,resultCode,data);

    }

    @Override
    protected void onRestart() {
        // Unlike most hooks here, the SDK core is notified before the framework's onRestart.
        MopubSDKCore.getInstance().onActivityReStart(this);
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // The SDK core is notified before the default back handling, which finishes the activity.
        MopubSDKCore.getInstance().onActivityBackPress(this);
        super.onBackPressed();
    }
}
