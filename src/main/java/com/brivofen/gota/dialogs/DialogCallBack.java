package com.brivofen.gota.dialogs;

/**
 * A dialog asks its screen to redraw, or to send the player elsewhere.
 */
public interface DialogCallBack {
    void refresh();
    void redirect();
}
