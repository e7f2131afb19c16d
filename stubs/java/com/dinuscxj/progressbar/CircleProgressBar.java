/*
 * Stand-in for dinuscxj's CircleProgressBar, which no registry serves: a ProgressBar that draws its
 * progress as an arc round a faint full circle.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(false);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(4, size / 16f);
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        paint.setStrokeWidth(stroke);
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // The colours and stroke width are fixed here, and attrs sets none of them. The library's
        // bar reads them from its XML attributes.
        paint.setColor(0x40FFFFFF);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        float sweep = getMax() <= 0 ? 0 : 360f * Math.min(getProgress(), getMax()) / getMax();
        canvas.drawArc(bounds, -90, sweep, false, paint);
    }
}
