package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (the library is not served): LineChart draws each line's
 * colour and label at its bottom left while it is enabled.
 */
public class Legend extends ComponentBase {
}
