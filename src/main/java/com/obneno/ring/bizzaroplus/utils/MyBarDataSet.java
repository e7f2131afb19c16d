/*
 * Colors each bar by its value rather than by its position.
 */
package com.obneno.ring.bizzaroplus.utils;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyBarDataSet extends BarDataSet {

    public MyBarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }

    @Override
    public
    int getColor(int index)
    {
        // A value of exactly 8 takes the first configured color, 5 the second, and any other value
        // the third, so at least three colors must be set.
        if (getEntryForIndex(index).getY() == 8) {
            return mColors.get(0);
        }
        else if (getEntryForIndex(index).getY() == 5) {
            return mColors.get(1);
        }else if (getEntryForIndex(index).getY() == 3) {
            return mColors.get(2);
        }else {
            return mColors.get(2);
        }
    }


}
