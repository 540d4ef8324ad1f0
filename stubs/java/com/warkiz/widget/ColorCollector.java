package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's ColorCollector (not served): fills one colour per
 * section between ticks; return true to use them.
 */
public interface ColorCollector {

    boolean collectSectionTrackColor(int[] colorArray);
}
