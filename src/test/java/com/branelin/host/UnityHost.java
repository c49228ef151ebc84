package com.branelin.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.branelin.standin.StandInServer;
import com.ui.core.CommonListener;
import com.unity3d.player.UnityPlayer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 *   click ID / type ID TEXT   clicks or types into a view of the screen on top, by id name; a
 *                             click reaches the nearest clickable view that holds it, as a tap
 *   click ID N                clicks the N-th view with that id (from 1, top window first)
 *   wait MS                   lets the main looper and the SDK's threads run
 *   server FIELD              prints a value the stand-in server holds
 *   server FIELD VALUE...     sets it: a JSON object or boolean field, a map entry (KEY VALUE),
 *                             a list entry
 *   screenshot FILE.png       saves what is on screen
 *   cocos Plugin.method arg   the same call as a Cocos host makes it: the first such line sets
 *                             MopubCocosPlugin.mActivity and registers a Cocos listener that
 *                             prints each callBackToCocos(event, payload)
 *   activity STEP             takes the game activity through pause, resume, stop or destroy
 *   ui Manager.showXxxView    calls a UI-module manager singleton (com.ui.core) with the game
 *                             activity and a listener that prints each answer
 * Arguments with spaces go in double quotes; a JSON object argument becomes a Map; a Context or
 * Activity parameter gets the game activity; of two overloads, the one whose parameter types the
 * words convert to is called. {code:ADDRESS} becomes the code the stand-in last sent to ADDRESS,
 * {session} the session token it issued last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {

    private static final String[] PLUGIN_PACKAGES = {"com.mopub.", "com.sdk.plugin.", "com.branelin.plugin."};

    private StandInServer server;
    private ActivityController<? extends Activity> game;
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
        game = Robolectric.buildActivity(Class.forName("com.mopub.v2.MainUnityPlayerActivity").asSubclass(Activity.class)).setup();
        activity = game.get();
        screens.add(activity);
        String script = System.getProperty("host.script");
        List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                String filled = fill(line.trim());
                System.out.println("> " + filled);
                step(split(filled));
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
                View target = view(words.get(1), words.size() > 2 ? Integer.parseInt(words.get(2)) : 1);
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                pump(300);
                break;
            case "type":
                ((TextView) view(words.get(1), 1)).setText(words.get(2));
                pump(100);
                break;
            case "server":
                serverField(words);
                break;
            case "activity":
                ActivityController.class.getMethod(words.get(1)).invoke(game);
                pump(300);
                break;
            case "ui":
                callUi(words.get(1));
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
        // Of the overloads the words convert to, the one with the fewest String parameters.
        Method[] methods = type.getMethods();
        java.util.Arrays.sort(methods, java.util.Comparator.comparingLong(
                method -> java.util.Arrays.stream(method.getParameterTypes()).filter(String.class::equals).count()));
        for (Method method : methods) {
            if (method.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException | org.json.JSONException notThisOverload) {
                    continue;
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

    /**
     * Calls a show method of a UI-module manager (com.ui.core) on its singleton, as a game's own
     * code does, with the game activity and a listener that prints each answer.
     */
    private void callUi(String target) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName("com.ui.core." + (target.contains("RealName") ? "realname." : "login.") + target.substring(0, dot));
        CommonListener<Object, Object> listener = new CommonListener<Object, Object>() {
            @Override
            public void success(Object success) {
                System.out.println("CommonListener success(" + success + ")");
            }

            @Override
            public void failed(Object error) {
                System.out.println("CommonListener failed(" + error + ")");
            }
        };
        type.getMethod(target.substring(dot + 1), android.content.Context.class, CommonListener.class)
                .invoke(type.getMethod("getInstance").invoke(null), activity, listener);
        pump(300);
    }

    /**
     * server FIELD prints a value the stand-in holds; server FIELD VALUE... sets it (a map takes
     * KEY VALUE..., a list one entry more); the words of a value are joined with spaces.
     */
    @SuppressWarnings("unchecked")
    private void serverField(List<String> words) throws Exception {
        java.lang.reflect.Field field = StandInServer.class.getField(words.get(1));
        Object held = field.get(server);
        if (words.size() == 2) {
            System.out.println(held);
        } else if (held instanceof Map || held instanceof List) {
            java.lang.reflect.Type[] types = ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments();
            String text = String.join(" ", words.subList(held instanceof Map ? 3 : 2, words.size()));
            Object value = types[types.length - 1] == JSONObject.class ? new JSONObject(text) : text;
            if (held instanceof Map) {
                ((Map<String, Object>) held).put(words.get(2), value);
            } else {
                ((List<Object>) held).add(value);
            }
        } else {
            String text = String.join(" ", words.subList(2, words.size()));
            field.set(server, field.getType() == boolean.class ? Boolean.valueOf(text) : field.getType() == JSONObject.class ? new JSONObject(text) : text);
        }
    }

    /** {code:ADDRESS} becomes the code the stand-in last sent to ADDRESS, {session} the session token it issued last. */
    private String fill(String line) {
        Matcher m = Pattern.compile("\\{code:([^}]*)}|\\{session}").matcher(line);
        StringBuilder filled = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(filled, Matcher.quoteReplacement(String.valueOf(m.group(1) != null ? server.sentCodes.get(m.group(1)) : server.lastSession)));
        }
        return m.appendTail(filled).toString();
    }

    private Object convert(String arg, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!arg.equals("true") && !arg.equals("false")) {
                throw new IllegalArgumentException("not a boolean: " + arg);
            }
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

    private View view(String idName, int n) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : windowRoots()) {
            withId(root, id, found);
        }
        if (found.size() < n) {
            throw new IllegalStateException("no view " + n + " with id " + idName + " on screen");
        }
        return found.get(n - 1);
    }

    // Each view with the id under this one, in layout order.
    static void withId(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                withId(group.getChildAt(i), id, found);
            }
        }
    }

    private List<View> windowRoots() {
        List<View> roots = new ArrayList<>();
        // The windows the SDK adds itself through the WindowManager, the last added on top.
        List<View> added = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = added.size() - 1; i >= 0; i--) {
            if (!added.get(i).getClass().getSimpleName().equals("DecorView")) {
                roots.add(added.get(i));
            }
        }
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
                System.out.println("opened " + intent.toUri(0));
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
