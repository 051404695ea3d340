// Stands in for jpeng's CircleProgress: a ring-and-percent drawable shown by a Fresco view while its image loads.
package com.jpeng.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/** Progress comes from the drawable level (0..10000), which Fresco sets while loading. */
public class CircleProgress extends Drawable {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float circleRadius;

    private CircleProgress(Builder b) {
        circleRadius = b.circleRadius;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(b.circleWidth);
        ringPaint.setColor(0x22000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(b.circleWidth);
        progressPaint.setColor(b.progressColor);
        textPaint.setColor(b.textColor);
        textPaint.setTextSize(b.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return getLevel() / 100;
    }

    /** Puts this drawable in the view's hierarchy as its progress bar image. */
    public void injectFresco(SimpleDraweeView view) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setProgressBarImage(this);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= 10000) {
            return;
        }
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        RectF oval = new RectF(cx - circleRadius, cy - circleRadius, cx + circleRadius, cy + circleRadius);
        canvas.drawCircle(cx, cy, circleRadius, ringPaint);
        canvas.drawArc(oval, -90, 360f * level / 10000f, false, progressPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(getProgress() + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int textColor = Color.GRAY;
        private float textSize = 30;
        private float circleWidth = 10;
        private float circleRadius = 60;
        private int progressColor = Color.LTGRAY;
        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setCircleWidth(float circleWidth) {
            this.circleWidth = circleWidth;
            return this;
        }

        public Builder setCircleRadius(float circleRadius) {
            this.circleRadius = circleRadius;
            return this;
        }

        public Builder setProgressColor(int progressColor) {
            this.progressColor = progressColor;
            return this;
        }

        public CircleProgress build() {
            return new CircleProgress(this);
        }
    }
}
