package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's OnSeekChangeListener (not served). onSeeking is called
 * when the user's touch changes the progress; setProgress from code does not call it.
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
