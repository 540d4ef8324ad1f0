package com.brivofen.gota.storage;

import android.content.Context;
import android.media.MediaPlayer;

import com.brivofen.armytycoon2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the game's sounds from res/raw. One background track plays at a time; sound effects play
 * over it, each in its own player, and are stopped by the handle playFx returns.
 */
public class MediaManager {
    // Sound effects
    public static final int FX_BUY = R.raw.fx_buy;
    public static final int FX_DIALOG_OPEN = R.raw.fx_dialog_open;
    public static final int FX_FAILURE = R.raw.fx_failure;
    public static final int FX_SUCCESS_2 = R.raw.fx_success_2;
    public static final int FX_MILESTONE_ACHIEVED = R.raw.fx_milestone_achieved;
    public static final int FX_PLACE_ITEM = R.raw.fx_place_item;
    public static final int FX_POWER_UP = R.raw.fx_power_up;
    public static final int FX_REWARD = R.raw.fx_reward;
    public static final int FX_REWARD_ITEM = R.raw.fx_reward_item;
    public static final int FX_WAR_SOUNDS = R.raw.fx_war_sounds;
    public static final int FX_WHEEL_SPIN = R.raw.fx_wheel_spin;
    public static final int FX_WIN_PRIZE = R.raw.fx_win_prize;
    // Background music
    public static final int FX_VERY_CALM_BACKGROUND = R.raw.fx_very_calm_background;
    public static final int FX_BATTLE_NEW = R.raw.fx_battle_new;

    private static MediaManager instance;

    private MediaPlayer music;
    private final Map<Integer, MediaPlayer> effects = new HashMap<>();
    private int lastHandle = 0;

    public static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public int playFx(Context context, int fx) {
        return playFx(context, fx, false);
    }

    /**
     * Returns the handle stopFx takes, or -1 when the sound could not be played. A sound that is not
     * looped frees its player when it ends.
     */
    public int playFx(Context context, int fx, boolean loop) {
        MediaPlayer player = MediaPlayer.create(context, fx);
        if (player == null) {
            return -1;
        }
        final int handle = ++lastHandle;
        effects.put(handle, player);
        player.setLooping(loop);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopFx(handle);
            }
        });
        player.start();
        return handle;
    }

    /**
     * Unknown handles (-1, 0, or a sound that already ended) are ignored.
     */
    public void stopFx(int handle) {
        MediaPlayer player = effects.remove(handle);
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Replaces the background track that is playing, if any.
     */
    public void play(Context context, int track, boolean loop) {
        stop();
        music = MediaPlayer.create(context, track);
        if (music == null) {
            return;
        }
        music.setLooping(loop);
        music.start();
    }

    /**
     * Stops the background track. Safe to call when nothing plays.
     */
    public void stop() {
        if (music != null) {
            music.stop();
            music.release();
            music = null;
        }
    }
}
