package com.brivofen.gota.storage;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen (immersive) mode for the game's screens. com.brivofen.gota.managers.ScreenManager
 * hands on to this class.
 */
public class ScreenManager {

    /**
     * Hides the status and navigation bars. Sticky immersive mode brings them back only for a
     * moment on a swipe, so screens call this again when they regain focus.
     */
    public static void hideSystemUI(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
