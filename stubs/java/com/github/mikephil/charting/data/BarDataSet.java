/*
 * Stand-in for MPAndroidChart's BarDataSet, which no registry serves: the entries of one bar series
 * and the colours they are drawn in.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    protected List<Integer> mColors = new ArrayList<>();
    private final List<BarEntry> entries;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals;
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) mColors.add(color);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getEntryCount() {
        return entries.size();
    }
}
