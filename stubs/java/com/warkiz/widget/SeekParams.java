package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's SeekParams (not served): the seek bar whose progress
 * changed and the new progress, rounded to a whole number.
 */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;

    SeekParams(IndicatorSeekBar seekBar, int progress) {
        this.seekBar = seekBar;
        this.progress = progress;
    }
}
