/*
 * Stand-in for MPAndroidChart's BarChart, which no registry serves: draws each entry of its data as
 * a bar side by side, as high as its value against the highest, in the colour its data set gives it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

public class BarChart extends View {
    private final Paint paint = new Paint();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        int count = 0;
        float max = 0;
        for (BarDataSet set : data.getDataSets()) {
            count += set.getEntryCount();
            for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        }
        if (count == 0 || max <= 0) return;
        float width = (float) getWidth() / count;
        int slot = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++, slot++) {
                paint.setColor(set.getColor(i));
                float top = getHeight() * (1 - set.getEntryForIndex(i).getY() / max);
                canvas.drawRect(slot * width, top, (slot + 1) * width, getHeight(), paint);
            }
        }
    }
}
