package com.brivofen.gota.action.engine;

import android.content.Context;

/**
 * The board engine's set-up, called once when the game starts. The board keeps no state the game
 * uses, so there is nothing to prepare.
 */
public class MapManager {

    public static void init(Context context) {
    }
}
