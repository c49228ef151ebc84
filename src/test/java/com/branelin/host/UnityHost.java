package com.branelin.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branelin.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Unity engine's part and no more: starts the backend stand-in, points the SDK at it,
 * builds the game activity, then runs a script (-Dhost.script=FILE), one line a step:
 *   Plugin.method arg ...     calls a public static plugin method (com.mopub, com.sdk.plugin,
 *                             com.branelin.plugin) and waits for the engine messages it causes
 *   click ID / type ID TEXT   clicks or types into a view of the screen on top, by id name
 *   wait MS                   lets the main looper and the SDK's threads run
 *   server FIELD              prints a value the stand-in server holds
 *   screenshot FILE.png       saves what is on screen
 *   cocos Plugin.method arg   the same call as a Cocos host makes it: the first such line sets
 *                             MopubCocosPlugin.mActivity and registers a Cocos listener that
 *                             prints each callBackToCocos(event, payload)
 * Arguments with spaces go in double quotes; a JSON object argument becomes a Map; a Context or
 * Activity parameter gets the game activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    private static final String[] PLUGIN_PACKAGES = {"com.mopub.", "com.sdk.plugin.", "com.branelin.plugin."};

    private StandInServer server;
    private Activity activity;
    /** The Cocos callbacks so far, each {event, payload}; set once a cocos line runs. */
    private List<String[]> cocosMessages;
    // The game activity and every screen started since, in order.
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Security.addProvider(new BouncyCastleProvider()); // the device's AES/ECB/PKCS7Padding
        server = new StandInServer().start();
        startProviders();
        pointSdkAt(server.url());
        // The device plays the ads' videos: each lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = (Activity) Robolectric.buildActivity(
                Class.forName("com.mopub.v2.MainUnityPlayerActivity").asSubclass(Activity.class)).setup().get();
        screens.add(activity);
        String script = System.getProperty("host.script");
        List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                step(split(line.trim()));
            }
        }
        server.stop();
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    public static void startProviders() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        }
    }

    /** Points every host setting of the SDK at the stand-in; a setting whose class is not built is skipped. */
    public static void pointSdkAt(String url) {
        try {
            Class.forName("com.sdk.util.HolidayApi").getField("HOLIDAY_URL").set(null, url + "/holidays/");
        } catch (ReflectiveOperationException e) {
            System.out.println("(holiday list host not available: " + e + ")");
        }
        String[][] settings = {
                {"com.branelin.core.BranelinSDKCore", "setSdkUrl"},
                {"com.branelin.sdk.net.ApiHostManager", "setLogHost"},
                {"com.branelin.sdk.net.ApiHostManager", "setCrmHost"},
                {"com.ralradex.push.core.JodoPushClient", "setSdkHost"},
                {"com.branelin.BraneLinSDK", "setAdsHost"}};
        for (String[] setting : settings) {
            try {
                Class<?> type = Class.forName(setting[0]);
                Method method = type.getMethod(setting[1], String.class);
                Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
                method.invoke(target, url);
            } catch (ReflectiveOperationException e) {
                System.out.println("(host setting " + setting[0] + "." + setting[1] + " not available: " + e + ")");
            }
        }
    }

    private void step(List<String> words) throws Exception {
        String command = words.get(0);
        switch (command) {
            case "wait":
                pump(Long.parseLong(words.get(1)));
                break;
            case "click":
                view(words.get(1)).performClick();
                pump(300);
                break;
            case "type":
                ((TextView) view(words.get(1))).setText(words.get(2));
                pump(100);
                break;
            case "server":
                System.out.println(StandInServer.class.getField(words.get(1)).get(server));
                break;
            case "cocos":
                if (cocosMessages == null) {
                    cocosMessages = new java.util.concurrent.CopyOnWriteArrayList<>();
                    com.mopub.MopubCocosPlugin.mActivity = activity;
                    com.branelin.BraneLinSDK.setCocosPluginListener((event, payload) -> {
                        System.out.println("callBackToCocos " + event + "(" + payload + ")");
                        cocosMessages.add(new String[]{event, payload});
                    });
                }
                callPlugin(words.get(1), words.subList(2, words.size()));
                break;
            case "screenshot":
                View root = windowRoots().get(0).getRootView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words.get(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words.get(1));
                break;
            default:
                callPlugin(command, words.subList(1, words.size()));
        }
    }

    private void callPlugin(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = null;
        for (String pkg : PLUGIN_PACKAGES) {
            try {
                type = Class.forName(pkg + target.substring(0, dot));
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (type == null) {
            throw new ClassNotFoundException(target.substring(0, dot));
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
                int before = messageCount();
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("returned " + result);
                }
                long end = System.currentTimeMillis() + Long.getLong("host.timeout", 8000);
                // Runs until the engine messages stop coming (or the time limit).
                long quietSince = System.currentTimeMillis();
                int seen = before;
                while (System.currentTimeMillis() < end) {
                    pump(50);
                    if (messageCount() != seen) {
                        seen = messageCount();
                        quietSince = System.currentTimeMillis();
                    } else if (seen > before && System.currentTimeMillis() - quietSince > 1500) {
                        break;
                    }
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private int messageCount() {
        return UnityPlayer.MESSAGES.size() + (cocosMessages == null ? 0 : cocosMessages.size());
    }

    private Object convert(String arg, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        } else if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = new JSONObject(arg);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } else if (type == Activity.class || type == android.content.Context.class) {
            return activity;
        }
        return arg.equals("null") ? null : arg;
    }

    private View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : windowRoots()) {
            View found = root.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no view with id " + idName + " on screen");
    }

    private List<View> windowRoots() {
        List<View> roots = new ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                roots.add(screens.get(i).getWindow().getDecorView());
            }
        }
        return roots;
    }

    /**
     * Does the device's part while time passes: runs the main looper with its clock moving on as
     * real time does, and starts each screen the SDK launches (plain intents such as a browser are
     * only printed).
     */
    private void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
            android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (int i = 0; intent == null && i < screens.size(); i++) {
                intent = shadowOf(screens.get(i)).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() != null) {
                System.out.println("started " + intent.getComponent().getClassName());
                screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get());
            } else if (intent != null) {
                System.out.println("opened " + intent);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the main looper and the SDK's background threads run for the given time. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2));
        }
        return words;
    }
}
