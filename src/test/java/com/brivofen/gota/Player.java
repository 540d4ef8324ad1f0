package com.brivofen.gota;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.brivofen.armytycoon2.R;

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
            Host.advance(100);
            View map = screen.findViewById(R.id.map);
            touch(map, map.getWidth() / 2f, map.getHeight() / 2f);
            Host.tap(screen.findViewById(R.id.btnNext));
            screen = Host.next(screen);
        }
        return screen;
    }

    /** A finger's tap at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }
}
