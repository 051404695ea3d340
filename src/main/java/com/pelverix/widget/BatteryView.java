/*
 * Draws a battery gauge in one colour. setPower and setColor store their value and call
 * invalidate, and onDraw repaints with a shared Paint and a reused RectF. onDraw strokes the body
 * outline, fills a cap on the right, then fills an inner bar whose width is the power fraction of
 * the body's interior. onMeasure asks for 22 by 11 dp unless the parent dictates otherwise.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery mark of the reader's status bar: an outline with a cap, filled to the power level (0-100).
 */
public class BatteryView extends View {

    private int power = 100;
    private int color = 0xff999999;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPower(int power) {
        // The level is clamped, so 150 is stored as 100 and -5 as 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public int getPower() {
        return power;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize keeps 22 dp unless the spec is exact or allows less.
        int w = resolveSize((int) (22 * d), widthMeasureSpec);
        int h = resolveSize((int) (11 * d), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        // The stroke is at least 1 px, even on low-density screens.
        float stroke = Math.max(1f, d);
        float w = getWidth();
        float h = getHeight();
        float cap = 2 * d;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // A half-stroke inset keeps the outline inside the view. The body ends before the cap's
        // width.
        rect.set(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // The cap spans the middle half of the height.
        canvas.drawRect(w - cap, h / 4, w, h * 3 / 4, paint);
        float inset = stroke * 2;
        // Worked at density 2 with a 44 by 22 view: stroke is 2 and cap is 4, so the body runs
        // from 1 to 39, a width of 38. inset is 4 and full is 38 - 8 + 2 = 32. At power 50 the bar
        // runs from x 4 to 20.
        float full = rect.width() - 2 * inset + stroke;
        rect.set(inset, inset, inset + full * power / 100f, h - inset);
        canvas.drawRect(rect, paint);
    }
}
