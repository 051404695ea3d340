/*
 * Draws a white disc with a coloured ring, centred in the view, at a radius the caller changes
 * through setRadius. Each setter calls invalidate, so onDraw repaints at the new values. The
 * constructor fixes the ring's stroke width, a 30 dp starting radius and the colours, and makes
 * the view clickable. onMeasure asks for an 80 dp square.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button whose radius the screen animates (the like / dislike circles of the daily recommendation):
 * a white disc with a coloured ring, drawn at the current radius in the middle of the view.
 */
public class CustomCircleView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    /**
     * This is the ring's width in pixels. It is fixed at construction, and getStrokeWidth exposes
     * it.
     */
    private final int strokeWidth;

    public CustomCircleView(Context context) {
        this(context, null);
    }

    public CustomCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = getResources().getDisplayMetrics().density;
        // The width is 2 dp truncated to whole pixels but never below 1. At density 1.5 it is 3
        // px; at density 0.4 it is 0, clamped to 1.
        strokeWidth = Math.max(1, (int) (2 * d));
        radius = 30 * d;
        fill.setColor(0xffffffff);
        fill.setStyle(Paint.Style.FILL);
        ring.setColor(0xffff5a5a);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(strokeWidth);
        setClickable(true);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setRingColor(int color) {
        ring.setColor(color);
        invalidate();
    }

    /**
     * The value is stored as given, with no bounds check.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getCurrentRadius() {
        return radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 2 × 40 dp gives an 80 dp square, used unless the parent's spec dictates otherwise.
        int size = (int) (2 * (40 * getResources().getDisplayMetrics().density));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The fill is drawn first so the ring sits on top. The ring's stroke is centred on the
        // radius, so half of it lies outside the disc. At the 80 dp size, a radius above 40 dp
        // minus half the stroke is clipped at the edges.
        canvas.drawCircle(cx, cy, radius, fill);
        canvas.drawCircle(cx, cy, radius, ring);
    }
}
