package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.WorldMapManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a player does from the program's start: launch it, get past the intro, create an army, place it. */
public final class Player {

    private Player() {
    }

    /** Launches the program as Android does: the package's launcher activity. */
    public static Activity launch() {
        Host.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Host.open(intent);
    }

    /** From the launcher to the home base: skips the intro (seen once), creates the army by name, places its HQ on the map. */
    public static Activity startGame(String armyName) {
        Activity screen = launch();
        if (screen instanceof IntroActivity) {
            if (!screen.isFinishing()) {
                Host.tap(screen.findViewById(R.id.btnSkip));
            }
            screen = Host.next(screen);
        }
        if (screen instanceof WelcomeActivity && screen.findViewById(R.id.createBtn).getVisibility() == View.VISIBLE) {
            ((EditText) screen.findViewById(R.id.armyName)).setText(armyName);
            Host.tap(screen.findViewById(R.id.createBtn));
        }
        if (screen instanceof WelcomeActivity) {
            screen = Host.follow(screen, 20_000);
        }
        if (screen instanceof LocateArmyMapActivity) {
            screen = placeHq(screen);
        }
        return screen;
    }

    /** Taps the middle of the map (the camera is on the army's country) and NEXT; the screen that opens. */
    public static Activity placeHq(Activity map) {
        Host.advance(100);
        View view = map.findViewById(R.id.map);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
        Host.tap(map.findViewById(R.id.btnNext));
        return Host.next(map);
    }

    /** Launches the program again with the army stored on the device: the intro passes on to the welcome screen. */
    public static Activity relaunch() {
        Activity screen = launch();
        return screen instanceof IntroActivity ? Host.next(screen) : screen;
    }

    /** The player starts the game again: the welcome screen syncs and moves on. */
    public static Activity restart() {
        return Host.follow(relaunch(), 20_000);
    }

    /** The markers on the game's world map (the stand-in map keeps them in its list). */
    @SuppressWarnings("unchecked")
    public static List<Marker> markers() {
        try {
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return new ArrayList<>((List<Marker>) markers.get(WorldMapManager.mMap));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the world map's marker whose tag matches: the stand-in map hands it to its marker listener. */
    public static void tapMarker(Predicate<Object> tag) throws Exception {
        Field listener = GoogleMap.class.getDeclaredField("markerClickListener");
        listener.setAccessible(true);
        for (Marker marker : markers()) {
            if (tag.test(marker.getTag())) {
                ((GoogleMap.OnMarkerClickListener) listener.get(WorldMapManager.mMap)).onMarkerClick(marker);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no such marker");
    }

    /** A finger's tap at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }
}
