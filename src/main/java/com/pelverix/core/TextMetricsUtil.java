package com.pelverix.core;

import android.graphics.Paint;

/**
 * Font measures for views that draw text line by line.
 */
public class TextMetricsUtil {

    public static Paint.FontMetrics getMetrics(Paint paint) {
        return paint.getFontMetrics();
    }

    /** The distance from the top of a line to its baseline. */
    public static float getBaseline(Paint.FontMetrics fm) {
        return -fm.ascent;
    }

    /** The height of one line (ascent to descent, plus leading), times the spacing factor. */
    public static float getLineHeight(Paint.FontMetrics fm, float spacing) {
        return (fm.descent - fm.ascent + fm.leading) * spacing;
    }

    public static float getLineHeight(Paint paint, float spacing) {
        return getLineHeight(paint.getFontMetrics(), spacing);
    }
}
