package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (the library is not served). It has no text here, so
 * LineChart draws nothing for it; the game only disables it.
 */
public class Description extends ComponentBase {
}
