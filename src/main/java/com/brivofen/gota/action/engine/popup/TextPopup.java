package com.brivofen.gota.action.engine.popup;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * A text popup over a board object, shown inside the given container.
 */
public class TextPopup {
    private final Activity activity;
    private final FrameLayout container;

    public TextPopup(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }
}
