package com.brivofen.gota.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.brivofen.armytycoon2.R;

public class AnimationTool {

    /**
     * Fades the view out and back in, repeatCount times, each half taking duration ms. The
     * animation is returned so the caller can cancel it.
     */
    public static Animation blink(View view, int duration, int repeatCount) {
        Animation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeatCount > 0 ? repeatCount * 2 - 1 : repeatCount);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Fades the view in from transparent to toAlpha and leaves it visible.
     */
    public static void fadeIn(View view, int duration, float toAlpha) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(toAlpha).setDuration(duration).start();
    }

    /**
     * Shows the view with the same slide-up the map screens use for their action buttons.
     */
    public static void slideUp(Activity activity, View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.map_action_animation_up));
    }

    /**
     * The swipe hint: over one second the view moves left by half its parent's width and stays
     * there; moveLeftToRight brings it back.
     */
    public static void moveRightToLeft(View view) {
        move(view, 0, -0.5f);
    }

    public static void moveLeftToRight(View view) {
        move(view, -0.5f, 0);
    }

    private static void move(View view, float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
