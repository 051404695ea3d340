/*
 * Draws a reading-time line chart from three lists given to setData: x-axis labels, grid-line
 * labels, and "x,y" strings that setPoint parses into float pairs. onDraw maps chart units into a
 * padded plot area. x runs from 0 to twice the last label index across the width, and y runs from
 * 0 to MAX_Y up the height. It draws content.size() + 1 evenly spaced horizontal lines and writes
 * each entry above its line. It then puts each x label at its even x position and joins the points
 * in list order with a path, with a dot at each point.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of reading time: x-axis labels (one every 2 units of x), horizontal grid lines (one per content entry,
 * with the entry as its label) and a line through the points given as "x,y" strings. x runs from 0 to
 * 2 × (labels − 1); y from 0 to 3 (hours).
 */
public class GraphView extends View {

    /**
     * This is the top of the y scale. Point y values are clamped into 0 to MAX_Y before plotting.
     */
    private static final float MAX_Y = 3f;

    /**
     * These lists are copied from the caller in setData, so later changes to the caller's lists
     * take effect only after another setData call.
     */
    private final List<String> xTitles = new ArrayList<String>();
    private final List<String> content = new ArrayList<String>();
    /**
     * Each entry is {x, y} in chart units, in the order given.
     */
    private final List<float[]> points = new ArrayList<float[]>();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = getResources().getDisplayMetrics().density;
        axisPaint.setColor(0xffe0e0e0);
        axisPaint.setStrokeWidth(Math.max(1f, d / 2));
        textPaint.setColor(0xff999999);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xff529bff);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * d);
        dotPaint.setColor(0xff529bff);
    }

    public void setData(List<String> xTitles, List<String> content, List<String> points) {
        this.xTitles.clear();
        // A null list leaves the chart's list empty.
        if (xTitles != null) {
            this.xTitles.addAll(xTitles);
        }
        this.content.clear();
        if (content != null) {
            this.content.addAll(content);
        }
        setPoint(points);
    }

    public void setPoint(List<String> points) {
        this.points.clear();
        if (points != null) {
            for (String p : points) {
                if (p == null) {
                    continue;
                }
                // " 3.5 , 1.2 " becomes {3.5, 1.2}. "3", "3," and "3,1,2" do not split into
                // exactly two parts and are skipped.
                String[] xy = p.split(",");
                if (xy.length != 2) {
                    continue;
                }
                try {
                    this.points.add(new float[]{Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim())});
                } catch (NumberFormatException e) {
                    // a malformed point is skipped
                }
            }
        }
        // The chart is redrawn once after all points are parsed.
        invalidate();
    }

    /**
     * This returns the internal list itself, so changes to it show on the next draw.
     */
    public List<float[]> getPoints() {
        return points;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken straight from the spec. The height asks for 180 dp through
        // resolveSize.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (180 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        float left = 16 * d, right = getWidth() - 16 * d;
        float top = 10 * d, bottom = getHeight() - 20 * d;
        // With 7 labels, maxX is 12. With 0 or 1 labels the product is -2 or 0, so it becomes 1,
        // which avoids dividing by zero below.
        float maxX = Math.max(1, (xTitles.size() - 1) * 2);
        // With no content entries, grid is 1, so the bottom and top lines are still drawn.
        int grid = Math.max(1, content.size());
        for (int i = 0; i <= grid; i++) {
            // Line i sits i/grid of the way from the bottom. With grid 3, lines fall at the
            // bottom, one third, two thirds and the top.
            float y = bottom - (bottom - top) * i / grid;
            canvas.drawLine(left, y, right, y, axisPaint);
            // Entry i-1 is written just above line i, so the bottom line has no label. The size
            // check matters when content is empty but grid is 1. Null or empty entries are
            // skipped.
            if (i > 0 && i <= content.size() && content.get(i - 1) != null && content.get(i - 1).length() > 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(content.get(i - 1), left, y - 2 * d, textPaint);
                // Alignment is restored to CENTER because the x labels below rely on it.
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        for (int i = 0; i < xTitles.size(); i++) {
            // Label i sits at chart x = 2i. With 7 labels, label 3 is at x 6, half way across.
            float x = left + (right - left) * (i * 2) / maxX;
            canvas.drawText(xTitles.get(i), x, getHeight() - 5 * d, textPaint);
        }
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] p = points.get(i);
            // x beyond maxX is pinned to the right edge. A y of 1.5 lands half way up, and 4 is
            // pinned to the top line.
            float x = left + (right - left) * Math.min(p[0], maxX) / maxX;
            float y = bottom - (bottom - top) * Math.max(0, Math.min(p[1], MAX_Y)) / MAX_Y;
            // The first point starts the path, and each later point extends it with a straight
            // segment.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            canvas.drawCircle(x, y, 3 * d, dotPaint);
        }
        // The path is drawn after the loop, so the line lies over the dots.
        canvas.drawPath(path, linePaint);
    }
}
