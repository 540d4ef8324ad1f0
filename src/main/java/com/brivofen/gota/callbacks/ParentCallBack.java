package com.brivofen.gota.callbacks;

/**
 * Asks the screen that opened a dialog or list to reload its data.
 */
public interface ParentCallBack {
    void refresh();
}
