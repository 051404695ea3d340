/*
 * Draws one header view over the list in dispatchDraw. On every frame the header is bound to the
 * group at the first visible row and shifted up when the next group's row reaches it.
 * dispatchTouchEvent takes whole gestures that begin on the drawn header, and arms a pull-down
 * refresh when a gesture starts with the list at its top. Bottom loading is driven from onScroll.
 * The view registers itself as its own scroll listener and forwards events to the caller's
 * listener. A header from OnHeaderUpdateListener takes priority over one from GroupHeaderProvider.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

/**
 * Expandable list whose current group's header stays pinned at the top (pushed up by the next group). A tap on
 * the pinned header's check box checks the group (OnGroupCheckListener), elsewhere it expands or collapses the
 * group. Pulling down at the top asks for a refresh, reaching the end asks for the next page
 * (OnBottomRefreshListener); the owner reports each load done.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        View createHeaderView();

        void updateHeaderView(View headerView, int groupPosition);
    }

    public interface GroupHeaderProvider {
        View getPinnedHeader();

        void updatePinnedHeader(View header, int groupPosition);
    }

    public interface OnGroupCheckListener {
        void onGroupCheckChanged(int groupPosition, boolean isChecked);
    }

    public interface OnBottomRefreshListener {
        void onTopRefresh();

        boolean onBottomRefresh();
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private GroupHeaderProvider headerProvider;
    private OnGroupCheckListener groupCheckListener;
    private OnBottomRefreshListener refreshListener;
    private OnScrollListener userScrollListener;
    private View header;
    /**
     * The group bound at the last draw, or -1 when no header was drawn; inHeader only accepts
     * touches while it is 0 or more.
     */
    private int headerGroup = -1;
    /**
     * Vertical shift of the header, 0 or negative while the next group pushes it up.
     */
    private int headerOffset;
    /**
     * Y of a down made while the list was at its top, or -1 when no pull can be measured.
     */
    private float downY = -1;
    private boolean topRefreshing;
    private boolean bottomRefreshing;
    private boolean touchOnHeader;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list's real scroll listener is always this view. The override below only stores the
        // caller's listener, so both get every event.
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        this.headerUpdateListener = listener;
        // The header view is created once per listener and then only rebound. headerGroup is reset
        // so nothing counts as drawn until the next frame.
        header = listener == null ? null : listener.createHeaderView();
        headerGroup = -1;
        requestLayout();
    }

    public void setGroupHeaderProvider(GroupHeaderProvider provider) {
        this.headerProvider = provider;
        // The provider supplies the header only when no update listener is set.
        if (headerUpdateListener == null) {
            header = provider == null ? null : provider.getPinnedHeader();
            headerGroup = -1;
            requestLayout();
        }
    }

    public void setCallBackListener(OnGroupCheckListener listener) {
        this.groupCheckListener = listener;
    }

    /**
     * A listener that also provides the pinned header (GroupHeaderProvider) is used for that too.
     */
    public void setOnRefreshListener(OnBottomRefreshListener listener) {
        this.refreshListener = listener;
        // The listener's header is adopted only if no header exists yet.
        if (header == null && listener instanceof GroupHeaderProvider) {
            setGroupHeaderProvider((GroupHeaderProvider) listener);
        }
    }

    /**
     * The owner must call this after a top refresh, or no further top refresh is requested.
     */
    public void setTopRefreshComplete() {
        topRefreshing = false;
    }

    /**
     * Until this is called, onScroll asks for no further page.
     */
    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
    }

    public View getPinnedHeaderView() {
        return header;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    private void updateHeader(int group) {
        if (header == null) {
            return;
        }
        if (headerUpdateListener != null) {
            headerUpdateListener.updateHeaderView(header, group);
        } else if (headerProvider != null) {
            headerProvider.updatePinnedHeader(header, group);
        }
        headerGroup = group;
    }

    private void measureHeader() {
        if (header == null) {
            return;
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A positive layout height is used exactly. Wrap or match constants are negative, and a
        // missing lp leaves the header measured to its natural height.
        int hSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The header spans the list's inner width, never below 0.
        int wSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        header.measure(wSpec, hSpec);
        // The header is laid out at the origin; its on-screen position comes from the canvas
        // translate in dispatchDraw.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reset on every frame, so on any early return below touches no longer count as hitting
        // the header.
        headerGroup = -1;
        if (header == null || getExpandableListAdapter() == null || getExpandableListAdapter().getGroupCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Maps the first visible flat row to its group, even when that row is a child.
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        if (group < 0) {
            return;
        }
        updateHeader(group);
        measureHeader();
        int h = header.getMeasuredHeight();
        headerOffset = 0;
        int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        // Pushing applies only when a next group exists and its row is on screen. With header
        // height 60 and the next group row's top at 40, headerOffset is -20 and the header is
        // drawn 20px above the top.
        if (group + 1 < getExpandableListAdapter().getGroupCount() && nextFlat - first >= 0 && nextFlat - first < getChildCount()) {
            View next = getChildAt(nextFlat - first);
            if (next != null && next.getTop() < h) {
                headerOffset = next.getTop() - h;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), headerOffset);
        header.draw(canvas);
        canvas.restore();
    }

    private boolean inHeader(MotionEvent ev) {
        // The hit area runs from the list top to the header's visible bottom, so a pushed-up
        // header is hit over less height.
        return header != null && headerGroup >= 0 && ev.getY() >= 0 && ev.getY() <= headerOffset + header.getMeasuredHeight();
    }

    /**
     * Depth-first search. x and y are relative to v, hit rects are in the parent's coordinates,
     * and each recursion subtracts the child's left and top.
     */
    private CheckBox findCheckBox(View v, float x, float y) {
        if (v instanceof CheckBox && v.getVisibility() == VISIBLE) {
            return (CheckBox) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                Rect r = new Rect();
                c.getHitRect(r);
                if (r.contains((int) x, (int) y)) {
                    CheckBox cb = findCheckBox(c, x - c.getLeft(), y - c.getTop());
                    if (cb != null) {
                        return cb;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOnHeader = inHeader(ev);
            // A pull is armed only when the list is empty or scrolled fully to the top, with the
            // first row's top not above the top padding.
            downY = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()) ? ev.getY() : -1;
            if (touchOnHeader) {
                // Consuming the down keeps the list from seeing this gesture, and every later
                // event of the gesture goes to the header branch below.
                return true;
            }
        } else if (touchOnHeader) {
            if (action == MotionEvent.ACTION_UP && inHeader(ev)) {
                // Converts the touch into header coordinates by undoing the padding and offset
                // used when drawing.
                CheckBox cb = findCheckBox(header, ev.getX() - getPaddingLeft(), ev.getY() - headerOffset);
                int group = headerGroup;
                if (cb != null) {
                    cb.setChecked(!cb.isChecked());
                    if (groupCheckListener != null) {
                        groupCheckListener.onGroupCheckChanged(group, cb.isChecked());
                    }
                } else if (isGroupExpanded(group)) {
                    collapseGroup(group);
                } else {
                    expandGroup(group);
                }
                invalidate();
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchOnHeader = false;
            }
            // Every event of a header gesture is consumed, including one that ends outside the
            // header, which then does nothing.
            return true;
        } else if (action == MotionEvent.ACTION_UP && downY >= 0) {
            float pull = ev.getY() - downY;
            // The pull must pass 80dp (160px at density 2), and no top refresh may be running.
            if (pull > 80 * getResources().getDisplayMetrics().density && refreshListener != null && !topRefreshing) {
                topRefreshing = true;
                refreshListener.onTopRefresh();
            }
            downY = -1;
        }
        // Touches outside the header, including a pull's up, still reach the normal list handling.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // A page is requested only when no load of either kind is running, the content is longer
        // than the screen and the last row is visible. A false return leaves the flag clear, so
        // the next scroll asks again.
        if (refreshListener != null && !bottomRefreshing && !topRefreshing && totalItemCount > 0
                && visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            bottomRefreshing = refreshListener.onBottomRefresh();
        }
    }
}
