package com.pelverix.core.wdiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar shown over selected text of the reader: 复制, 笔记, 划线, 翻译, 分享 (and 删除 on a
 * saved note or line). A tap on an action tells the listener its index in {@link #ACTIONS}.
 */
public class SelectionView extends View {

    public static final int ACTION_COPY = 0;
    public static final int ACTION_NOTE = 1;
    public static final int ACTION_HIGHLIGHT = 2;
    public static final int ACTION_TRANSLATE = 3;
    public static final int ACTION_SHARE = 4;
    public static final int ACTION_DELETE = 5;

    public static final String[] ACTIONS = {"复制", "笔记", "划线", "翻译", "分享", "删除"};

    public interface OnActionListener {
        void onAction(int action);
    }

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> shown = new ArrayList<Integer>();
    private final List<RectF> boxes = new ArrayList<RectF>();
    private OnActionListener listener;
    private float barTop;

    public SelectionView(Context context) {
        this(context, null);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xEE2B2F36);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the bar at this height of the view (above the selection, or below it when there is no room),
     * with the delete action when the selection is a saved note or line.
     */
    public void show(float selectionTop, float selectionBottom, boolean canDelete) {
        shown.clear();
        for (int i = 0; i < ACTIONS.length; i++) {
            if (i != ACTION_DELETE || canDelete) {
                shown.add(i);
            }
        }
        float h = textPaint.getTextSize() * 2.6f;
        barTop = selectionTop - h - 10 > 0 ? selectionTop - h - 10 : selectionBottom + 10;
        boxes.clear();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        shown.clear();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && !shown.isEmpty();
    }

    public List<String> getActionTexts() {
        List<String> list = new ArrayList<String>();
        for (int i : shown) {
            list.add(ACTIONS[i]);
        }
        return list;
    }

    private void layoutBoxes() {
        boxes.clear();
        if (shown.isEmpty()) {
            return;
        }
        float h = textPaint.getTextSize() * 2.6f;
        float w = Math.max(getWidth(), 1);
        float boxW = Math.min(w / shown.size(), textPaint.getTextSize() * 4);
        float left = (w - boxW * shown.size()) / 2;
        float top = Math.min(barTop, Math.max(0, getHeight() - h));
        for (int i = 0; i < shown.size(); i++) {
            boxes.add(new RectF(left + i * boxW, top, left + (i + 1) * boxW, top + h));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutBoxes();
        for (int i = 0; i < boxes.size(); i++) {
            RectF r = boxes.get(i);
            canvas.drawRect(r, bgPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(ACTIONS[shown.get(i)], r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    /** The action at this point of the view, or -1. */
    public int actionAt(float x, float y) {
        if (boxes.isEmpty()) {
            layoutBoxes();
        }
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).contains(x, y)) {
                return shown.get(i);
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // a tap beside the actions (-1) closes the selection
            if (listener != null) {
                listener.onAction(actionAt(event.getX(), event.getY()));
            }
        }
        return true;
    }
}
