package com.brivofen.gota.callbacks;

/**
 * Called whenever one of the unit seek bars moves.
 */
public interface SeekBarChangedCallBack {
    void changed();
}
