package com.pelverix.cartoon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

/**
 * The comic reader's page list: vertical scrolling, or horizontal paging one page at a time.
 * A tap in the middle of the screen goes to the centre listener (menu); a tap on the sides turns a
 * page (horizontal) or scrolls most of a screen (vertical). Buttons inside pages (buy panel, end page)
 * keep their taps: the move listener tells which views must not be taken as a move of the list.
 */
public class CartoonReaderView extends FamiliarRecyclerView {

    public interface InterceptMoveEventListener {
        /** True: the touch on this view is the view's own (a button), not a move of the list. */
        boolean shouldInterceptMove(View v, float x, float y, float lastX, float lastY);
    }

    public interface OnTouchCartoonCenterListener {
        boolean onTouchCenter(View v);
    }

    private final List<View> footers = new ArrayList<View>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private boolean snapAttached;
    private InterceptMoveEventListener interceptMoveEventListener;
    private OnTouchCartoonCenterListener centerListener;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public CartoonReaderView(Context context) {
        this(context, null);
    }

    public CartoonReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartoonReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }
        });
    }

    public void setInterceptMoveEventListener(InterceptMoveEventListener listener) {
        this.interceptMoveEventListener = listener;
    }

    public void setOnTouchCartoonCenterListener(OnTouchCartoonCenterListener listener) {
        this.centerListener = listener;
    }

    /** LinearLayout.VERTICAL or HORIZONTAL (the layout manager's orientation). */
    public int getManagerOrientation() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        }
        return LinearLayout.VERTICAL;
    }

    /** Stops any scroll and puts the list back at rest before the reading mode changes. */
    public void resetOriginalState(int orientation) {
        stopScroll();
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    /** Horizontal mode snaps to whole pages; vertical mode scrolls freely. */
    public void changeGestureProxyAttribute() {
        boolean horizontal = getManagerOrientation() == LinearLayout.HORIZONTAL;
        if (horizontal && !snapAttached) {
            snapHelper.attachToRecyclerView(this);
            snapAttached = true;
        } else if (!horizontal && snapAttached) {
            snapHelper.attachToRecyclerView(null);
            snapAttached = false;
        }
    }

    /** Shows the item at this position, its start this many pixels from the list's start. */
    public void moveToPosition(int position, int offset) {
        LayoutManager lm = getLayoutManager();
        if (position < 0) {
            position = 0;
        }
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position,
                    getManagerOrientation() == LinearLayout.HORIZONTAL ? 0 : offset);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void addFooterView(View view) {
        super.addFooterView(view);
        if (!footers.contains(view)) {
            footers.add(view);
        }
    }

    @Override
    public void removeFooterView(View view) {
        super.removeFooterView(view);
        footers.remove(view);
    }

    /** The footer added last, or null. */
    public View getLastFooterView() {
        return footers.isEmpty() ? null : footers.get(footers.size() - 1);
    }

    /** True when the finger moved more than the touch slop since it went down. */
    public boolean checkTouchSlop(float x, float y) {
        return Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            lastX = downX;
            lastY = downY;
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE && interceptMoveEventListener != null) {
            if (isOwnTouch(e.getX(), e.getY(), lastX, lastY)) {
                lastX = e.getX();
                lastY = e.getY();
                return false;
            }
        }
        lastX = e.getX();
        lastY = e.getY();
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private boolean onTap(float x, float y) {
        if (isOwnTouch(x, y, x, y)) {
            return false;
        }
        int w = getWidth();
        int h = getHeight();
        boolean horizontal = getManagerOrientation() == LinearLayout.HORIZONTAL;
        if (x > w / 3f && x < w * 2f / 3f && y > h / 4f && y < h * 3f / 4f) {
            return centerListener != null && centerListener.onTouchCenter(this);
        }
        boolean forward = horizontal ? x >= w * 2f / 3f : y >= h / 2f;
        if (horizontal) {
            LayoutManager lm = getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int pos = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                if (pos == NO_POSITION) {
                    pos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                }
                smoothScrollToPosition(Math.max(0, pos + (forward ? 1 : -1)));
            }
        } else {
            smoothScrollBy(0, (int) ((forward ? 1 : -1) * h * 0.8f));
        }
        return true;
    }

    /** True when a view under the point (from the deepest up) keeps the touch for itself. */
    private boolean isOwnTouch(float x, float y, float lx, float ly) {
        if (interceptMoveEventListener == null) {
            return false;
        }
        List<View> path = new ArrayList<View>();
        findTouchedViews(this, x, y, path);
        for (int i = path.size() - 1; i >= 1; i--) {
            if (interceptMoveEventListener.shouldInterceptMove(path.get(i), x, y, lx, ly)) {
                return true;
            }
        }
        return false;
    }

    /** The visible views under the point, from this view down (the point in this view's coordinates). */
    private static void findTouchedViews(View view, float x, float y, List<View> path) {
        path.add(view);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            float cx = x - child.getLeft() - child.getTranslationX() + group.getScrollX();
            float cy = y - child.getTop() - child.getTranslationY() + group.getScrollY();
            if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                findTouchedViews(child, cx, cy, path);
                return;
            }
        }
    }
}
