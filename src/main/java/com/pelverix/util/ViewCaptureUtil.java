package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a view into a bitmap; for a scroll view the whole content, not only the visible part.
 */
public class ViewCaptureUtil {

    private ViewCaptureUtil() {
    }

    /**
     * A bitmap of the view (its first child's full height for a scroll container), or null when it has no size.
     */
    public static Bitmap capture(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1
                && (view.canScrollVertically(1) || view.canScrollVertically(-1))
                || view instanceof android.widget.ScrollView) {
            View child = ((ViewGroup) view).getChildAt(0);
            if (child != null) {
                height = Math.max(height, child.getHeight());
            }
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getBackground() != null) {
            view.getBackground().draw(canvas);
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 1 && height > view.getHeight()) {
            ((ViewGroup) view).getChildAt(0).draw(canvas);
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }
}
