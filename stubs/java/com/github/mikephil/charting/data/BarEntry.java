/*
 * Stand-in for MPAndroidChart's BarEntry, which no registry serves: one bar; the chart draws bars
 * in the order given, as high as y.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float y;

    public BarEntry(float x, float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
