// Stands in for swipemenulistview's SwipeMenuLayout: a list row with its menu to the right.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {
    private View contentView;
    private SwipeMenuView menuView;
    private int offset;
    public SwipeMenuLayout(Context context) {
        super(context);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViews(View content, SwipeMenuView menu) {
        removeAllViews();
        contentView = content;
        menuView = menu;
        offset = 0;
        addView(content);
        addView(menu);
    }

    public View getContentView() {
        return contentView;
    }

    public void setPosition(int position) {
        if (menuView != null) {
            menuView.setPosition(position);
        }
    }

    public int getMenuWidth() {
        return menuView == null ? 0 : menuView.getMenuWidth();
    }

    public boolean isOpen() {
        return offset > 0;
    }

    /** Moves the content left by the given number of pixels, within 0 and the menu width. */
    public void setOffset(int px) {
        int next = Math.max(0, Math.min(getMenuWidth(), px));
        if (next != offset) {
            offset = next;
            requestLayout();
            invalidate();
        }
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The menu opens at once here, with no animation. The library scrolls the content open
     * smoothly with a scroller.
     */
    public void smoothOpenMenu() {
        setOffset(getMenuWidth());
    }

    /**
     * The menu closes at once here, where the library animates the close.
     */
    public void smoothCloseMenu() {
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = contentView.getLayoutParams();
        int childHeightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        contentView.layout(-offset, 0, w - offset, h);
        menuView.layout(w - offset, 0, w - offset + getMenuWidth(), h);
    }
}
