/*
 * Declares a callback that receives the animation that has just ended.
 */
package com.brivofen.gota.dialogs;

import android.view.animation.Animation;

public interface AnimationCallBack {
    void onAnimationEnd(Animation animation);
}
