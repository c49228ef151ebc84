// Stand-in for the Unity engine's player view: the members the game activity calls, and
// UnitySendMessage, which records and prints each message the SDK sends to the engine.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    // Every message sent so far, as {object, method, message}.
    public static final List<String[]> MESSAGES = new CopyOnWriteArrayList<>();

    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
        setFocusable(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        MESSAGES.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void newIntent(Intent intent) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void lowMemory() {
    }

    public void destroy() {
    }

    public void quit() {
        lifecycleEvents.onUnityPlayerQuitted();
    }
}
