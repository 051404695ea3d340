/*
 * Builds a StaticLayout for the title and one for the text at the measured width. The measured
 * height is the title, a 12dp gap and at most maxLines of text. setText drops both layouts, so the
 * next measure, or onDraw if no measure has run, rebuilds them. onDraw draws the centered title,
 * then the text clipped to the capped height.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of a chapter on the buy page: the chapter name as a heading and the start of its text (or a status
 * such as "加载中..."). {@link #getText()} gives the text last set.
 */
public class PreTextView extends View {

    private String text = "";
    private String title = "";
    private final TextPaint titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private StaticLayout titleLayout;
    private StaticLayout textLayout;
    /**
     * Default cap on text lines; the title is not capped.
     */
    private int maxLines = 12;

    public PreTextView(Context context) {
        this(context, null);
    }

    public PreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaledDensity makes both sizes follow the user's font scale.
        float sp = getResources().getDisplayMetrics().scaledDensity;
        titlePaint.setTextSize(20 * sp);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setColor(0xff333333);
        textPaint.setTextSize(16 * sp);
        textPaint.setColor(0xff666666);
    }

    public void setText(String text, String title) {
        this.text = text == null ? "" : text;
        this.title = title == null ? "" : title;
        titleLayout = null;
        textLayout = null;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // One colour is applied to both title and text, replacing the two default greys.
        titlePaint.setColor(color);
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    private void makeLayouts(int width) {
        // The width left after padding is kept at 1 or more, so narrow views still get a layout.
        int w = Math.max(1, width - getPaddingLeft() - getPaddingRight());
        titleLayout = new StaticLayout(title, titlePaint, w, Layout.Alignment.ALIGN_CENTER, 1.2f, 0, false);
        textLayout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.4f, 0, false);
    }

    private int textHeight() {
        // With 20 laid-out lines and maxLines 12, the height ends at the bottom of line index 11.
        int lines = Math.min(maxLines, textLayout.getLineCount());
        return lines == 0 ? 0 : textLayout.getLineBottom(lines - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width spec can report 0; the screen width is used instead.
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        makeLayouts(width);
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        // Example: title height 60, gap 36 at density 3, text 400 and no padding gives a desired
        // height of 496, which resolveSize then fits to the parent's spec.
        int h = getPaddingTop() + titleLayout.getHeight() + gap + textHeight() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleLayout == null || textLayout == null) {
            // Covers a draw that follows setText without a new measure.
            makeLayouts(getWidth());
        }
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        titleLayout.draw(canvas);
        canvas.translate(0, titleLayout.getHeight() + gap);
        // The clip hides lines past maxLines and anything below the view's height.
        canvas.clipRect(0, 0, textLayout.getWidth(), Math.min(textHeight(), getHeight()));
        textLayout.draw(canvas);
        canvas.restore();
    }
}
