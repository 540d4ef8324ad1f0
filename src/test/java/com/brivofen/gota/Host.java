package com.brivofen.gota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.gota.services.RemoteService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/**
 * The host's part under Robolectric: what Android does on a device before the game's code runs (it creates the
 * SDKs' init providers of the merged manifest), the stand-in game server the game is pointed at by its setting,
 * and the player's hand: waiting, following the screens the game opens, reading what it shows.
 */
public final class Host {

    public static GameServer server;

    private Host() {
    }

    /** Starts the stand-in game server (once per process), points the game at it and creates the init providers. */
    public static GameServer start() {
        if (server == null) {
            server = GameServer.start();
            System.setProperty("gota.server.address", server.address());
        }
        RemoteService.SERVER_ADDRESS = server.address();
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                "com.brivofen.armytycoon2.firebaseinitprovider");
        Robolectric.setupContentProvider(com.google.android.gms.ads.MobileAdsInitProvider.class,
                "com.brivofen.armytycoon2.mobileadsinitprovider");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.brivofen.armytycoon2.FacebookInitProvider");
        return server;
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the game's clock run for the given time, running what falls due on the main thread. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (up to 20 s of real time) for the server's replies to reach the main thread until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            idle();
        }
        return true;
    }

    /** Opens a screen as Android does for the intent, up to resumed and visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the screen and closes it again while the server holds its replies: they reach it only after it is destroyed. */
    public static <T extends Activity> T openAndCloseBeforeReplies(Class<T> type) {
        synchronized (server) {
            return Robolectric.buildActivity(type).setup().pause().stop().destroy().get();
        }
    }

    /** The screen the activity asked Android to open next, opened; null when it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Runs the clock (in steps of 100 ms, up to the limit) until the activity opens another screen, and opens it. */
    public static Activity follow(Activity from, long limitMillis) {
        for (long t = 0; t <= limitMillis; t += 100) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return open(intent);
            }
            sleep(20);
            advance(100);
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the view the way a tap does. */
    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The texts of the visible views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The latest toast's text, null when none was shown. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest showing dialog that holds a view with the id, or null. */
    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Calls the stand-in server's HTTP API as another player's game would; answers the reply's body. */
    public static String http(String method, String path, String token, String json) {
        if (server == null) {
            start();
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.address() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("Access-Token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
