// Stands in for familiarrecyclerview's FamiliarRecyclerView: a RecyclerView with headers, footers, item clicks, divider and load-more.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.iwgang.familiarrecyclerview.refresh.OnLoadMoreListener;

/**
 * Layout: a vertical LinearLayoutManager unless the caller sets one; in XML android:orientation="horizontal"
 * makes it horizontal and android:numColumns="N" makes it a grid of N columns.
 * Click positions passed to the listeners count the caller's adapter only (headers left out).
 */
public class FamiliarRecyclerView extends RecyclerView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private FamiliarWrapAdapter wrapAdapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private View loadMoreView;
    private boolean loadingMore;
    private boolean loadRequested;
    private boolean itemViewHandLongClick;
    private int itemRippleResource;
    private Drawable divider;
    private boolean headerDividersEnabled = true;
    private boolean footerDividersEnabled = true;

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = LinearLayoutManager.VERTICAL;
        int columns = 0;
        if (attrs != null) {
            // This stub takes its layout only from android:orientation and android:numColumns. The
            // library reads its own frv_ attributes, such as frv_divider and frv_layoutManager,
            // which this stub ignores, so a divider set in XML draws nothing here.
            String o = attrs.getAttributeValue(ANDROID_NS, "orientation");
            if ("horizontal".equals(o) || "0".equals(o)) {
                orientation = LinearLayoutManager.HORIZONTAL;
            }
            columns = attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 0);
        }
        setLayoutManager(columns > 1 ? new GridLayoutManager(context, columns, orientation, false)
                : new LinearLayoutManager(context, orientation, false));
        addItemDecoration(new DividerDecoration());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if ((dy > 0 || dx > 0) && !canScrollDown()) {
                    startLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == SCROLL_STATE_IDLE && !canScrollDown()) {
                    startLoadMore();
                }
            }
        });
    }

    boolean isVerticalLayout() {
        LayoutManager lm = getLayoutManager();
        return !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    private boolean canScrollDown() {
        return isVerticalLayout() ? canScrollVertically(1) : canScrollHorizontally(1);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new FamiliarWrapAdapter(this, adapter, headers, footers);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (wrapAdapter != null && layout != null) {
            wrapAdapter.onAttachedToRecyclerView(this);
        }
    }

    public void addHeaderView(View view) {
        if (headers.contains(view)) {
            return;
        }
        headers.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(headers.size() - 1);
        }
    }

    public void removeHeaderView(View view) {
        int i = headers.indexOf(view);
        if (i >= 0) {
            headers.remove(i);
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRemoved(i);
            }
        }
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public void addFooterView(View view) {
        if (footers.contains(view)) {
            return;
        }
        footers.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemInserted(headers.size() + wrapAdapter.getInner().getItemCount() + footers.size() - 1);
        }
    }

    public void removeFooterView(View view) {
        int i = footers.indexOf(view);
        if (i >= 0) {
            footers.remove(i);
            if (wrapAdapter != null) {
                wrapAdapter.notifyItemRemoved(headers.size() + wrapAdapter.getInner().getItemCount() + i);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    /** True while an item's long click has been handled and not yet cleared by the caller. */
    public boolean getItemViewHandLongClick() {
        return itemViewHandLongClick;
    }

    public void setItemViewHandLongClick(boolean value) {
        this.itemViewHandLongClick = value;
    }

    /** True while the list is being dragged or is still settling. */
    public boolean isVerSlide() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }

    public void setItemRippleResource(int resId) {
        this.itemRippleResource = resId;
    }

    public int getItemRippleResource() {
        return itemRippleResource;
    }

    public void setDividerHorizontal(Drawable drawable) {
        this.divider = drawable;
        invalidateItemDecorations();
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        this.headerDividersEnabled = enabled;
        invalidateItemDecorations();
    }

    public void setFooterDividersEnabled(boolean enabled) {
        this.footerDividersEnabled = enabled;
        invalidateItemDecorations();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    View getLoadMoreView() {
        return loadingMore ? loadMoreView : null;
    }

    private void startLoadMore() {
        if (onLoadMoreListener == null || loadingMore || loadRequested || wrapAdapter == null || wrapAdapter.getInner().getItemCount() == 0) {
            return;
        }
        if (loadMoreView == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            ProgressBar bar = new ProgressBar(getContext());
            box.addView(bar, new LinearLayout.LayoutParams((int) (20 * getResources().getDisplayMetrics().density),
                    (int) (20 * getResources().getDisplayMetrics().density)));
            TextView text = new TextView(getContext());
            text.setText("加载中…");
            text.setPadding(pad, 0, 0, 0);
            box.addView(text);
            box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadMoreView = box;
        }
        loadRequested = true;
        post(new Runnable() {
            @Override
            public void run() {
                loadRequested = false;
                if (loadingMore || wrapAdapter == null || onLoadMoreListener == null) {
                    return;
                }
                loadingMore = true;
                wrapAdapter.notifyItemInserted(wrapAdapter.getItemCount() - 1);
                onLoadMoreListener.onLoadMore();
            }
        });
    }

    /** Ends a load-more: the footer goes away and the next end of list can load again. */
    public void refreshBootomComplete() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (wrapAdapter != null) {
            wrapAdapter.notifyItemRemoved(wrapAdapter.getItemCount());
        }
    }

    private boolean showsDivider(int position) {
        if (divider == null || wrapAdapter == null || position == NO_POSITION) {
            return false;
        }
        if (position < headers.size()) {
            return headerDividersEnabled;
        }
        if (position >= headers.size() + wrapAdapter.getInner().getItemCount()) {
            return footerDividersEnabled && getLoadMoreView() == null;
        }
        return true;
    }

    private class DividerDecoration extends ItemDecoration {
        private int height() {
            int h = divider.getIntrinsicHeight();
            return h > 0 ? h : 1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, showsDivider(parent.getChildAdapterPosition(view)) ? height() : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (showsDivider(parent.getChildAdapterPosition(child))) {
                    int top = child.getBottom();
                    divider.setBounds(child.getLeft(), top, child.getRight(), top + height());
                    divider.draw(c);
                }
            }
        }
    }
}
