package com.brivofen.gota.callbacks;

import android.view.View;

/**
 * Called when a news row is tapped, with its position and view.
 */
public interface NewsClickCallBack {
    void click(int pos, View v);
}
