package com.brivofen.gota.callbacks;

/**
 * Asks the headquarters screen to redraw itself.
 */
public interface HQCallBack {
    void refresh();
}
