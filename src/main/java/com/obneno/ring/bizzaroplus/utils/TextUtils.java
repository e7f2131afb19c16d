/*
 * Wraps the text in a SpannableString and lays a dp-sized text span and a colour span over the
 * same range.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TextUtils {

    /**
     * Gives text[start, end) the size in dp and the colour.
     */
    public static CharSequence changeTextSizeAndColor(String text, int sizeDp, int color, int start, int end) {
        Spannable spannable = new SpannableString(text);
        // true makes the size dp; start and end must lie within the text or setSpan throws.
        spannable.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
