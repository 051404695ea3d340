/*
 * A SwipeRefreshLayout that owns a single RecyclerView child and acts as its own refresh callback.
 * It passes each pull on to the RefreshListener, and that listener ends the spinner with
 * onRefreshComplete.
 */
package com.pelverix.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView inside a pull-to-refresh layout: pulling down at the top tells the RefreshListener, which
 * calls {@link #onRefreshComplete()} when its load is done.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface RefreshListener {
        void onRefresh();
    }

    private final RecyclerView recyclerView;
    private RefreshListener refreshListener;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child is created with the same XML attributes as the layout.
        recyclerView = new RecyclerView(context, attrs);
        // Cleared because those attributes can include the layout's own id, which the child would
        // otherwise share.
        recyclerView.setId(NO_ID);
        // A vertical list by default; setLayoutManager replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnRefreshListener(this);
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // With no listener nothing would ever end the refresh, so the spinner is stopped at
            // once.
            setRefreshing(false);
        }
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
