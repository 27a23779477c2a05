/*
 * Sets one of the app's fonts on the paint both when text is measured and when it is drawn, so
 * layout widths match the drawn glyphs. The typeface is loaded once, in the constructor.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in one of the app's fonts.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, CustomTypeface customTypeface) {
        typeface = customTypeface.load(context);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // When loading gave null, the paint keeps its current typeface.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
