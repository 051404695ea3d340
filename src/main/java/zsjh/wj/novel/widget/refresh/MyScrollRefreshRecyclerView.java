/*
 * Builds its own RecyclerView to fill the refresh layout and passes the layout manager and adapter
 * through to it, so callers can set up the list without reaching inside. getRecyclerView exposes
 * the list for anything else.
 */
package zsjh.wj.novel.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView inside pull-to-refresh.
 */
public class MyScrollRefreshRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;

    public MyScrollRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public MyScrollRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so the final list field is set on every
        // construction path.
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** Ends the refresh spinner. */
    public void finishRefresh() {
        setRefreshing(false);
    }
}
