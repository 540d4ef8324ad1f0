package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart's ValueFormatter (the library is not served): turns an axis value into
 * its label.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
