// Replaces the in-house com.core.sdk framework: a ListView with pull-down refresh and load-more at the bottom.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pulling down at the top past a threshold and releasing calls onTopRefresh() and shows
 * "正在刷新..." until setTopRefreshComplete(). Scrolling to the last row calls onBottomRefresh();
 * when it returns true (a page load started) "正在加载..." shows until setBottomRefreshComplete().
 * The list owns one header and one footer row for these texts.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onTopRefresh();

        /** Returns true when a load of more rows started. */
        boolean onBottomRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private OnScrollListener userScrollListener;
    private final TextView headerText;
    private final TextView footerText;
    private boolean topRefreshing;
    private boolean bottomRefreshing;
    private float downY = -1;
    private boolean pulling;
    private final int threshold;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        threshold = (int) (60 * d);
        int pad = (int) (12 * d);
        LinearLayout headerLayout = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(pad, pad, pad, pad);
        headerText.setVisibility(GONE);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout footerLayout = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(pad, pad, pad, pad);
        footerText.setText("正在加载...");
        footerText.setVisibility(GONE);
        footerLayout.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(headerLayout, null, false);
        addFooterView(footerLayout, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
                int dataRows = total - getHeaderViewsCount() - getFooterViewsCount();
                if (dataRows > 0 && first + visible >= total) {
                    startBottomRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    /** Starts a top refresh as if the user had pulled. */
    public void startTopRefresh() {
        if (topRefreshing || onRefreshListener == null) {
            return;
        }
        topRefreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(VISIBLE);
        onRefreshListener.onTopRefresh();
    }

    private void startBottomRefresh() {
        if (bottomRefreshing || topRefreshing || onRefreshListener == null) {
            return;
        }
        bottomRefreshing = true;
        if (onRefreshListener.onBottomRefresh()) {
            footerText.setVisibility(VISIBLE);
        } else {
            bottomRefreshing = false;
        }
    }

    public void setTopRefreshComplete() {
        topRefreshing = false;
        headerText.setVisibility(GONE);
    }

    public void setBottomRefreshComplete() {
        footerText.setVisibility(GONE);
        // Allows the next load once the new rows are laid out.
        post(new Runnable() {
            @Override
            public void run() {
                bottomRefreshing = false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                if (downY >= 0 && !topRefreshing && onRefreshListener != null) {
                    float dy = ev.getY() - downY;
                    if (dy > 0 && atTop()) {
                        pulling = true;
                        headerText.setVisibility(VISIBLE);
                        headerText.setText(dy > threshold ? "松开刷新" : "下拉刷新");
                    } else if (pulling) {
                        pulling = false;
                        headerText.setVisibility(GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && !topRefreshing) {
                    float dy = ev.getY() - downY;
                    if (dy > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startTopRefresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                }
                pulling = false;
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }
}
