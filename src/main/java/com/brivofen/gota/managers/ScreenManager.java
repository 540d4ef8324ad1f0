package com.brivofen.gota.managers;

import android.app.Activity;

/**
 * Same call as com.brivofen.gota.storage.ScreenManager, which holds the code.
 */
public class ScreenManager {

    public static void hideSystemUI(Activity activity) {
        com.brivofen.gota.storage.ScreenManager.hideSystemUI(activity);
    }
}
