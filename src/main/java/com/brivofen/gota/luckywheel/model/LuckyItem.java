package com.brivofen.gota.luckywheel.model;

/**
 * One segment of the lucky wheel: its label and fill colour.
 */
public class LuckyItem {
    public String text;
    public int color;
}
