package com.brivofen.gota.callbacks;

import android.view.View;

/**
 * A tap on a war row, and a request to reload the list after a vote.
 */
public interface WarLogClickCallBack {
    void click(int position, View view);
    void refresh();
}
