/*
 * A SwipeRefreshLayout with no behaviour of its own, only the constructors needed to create it
 * from code or from a layout file.
 */
package zsjh.wj.novel.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh of the store pages.
 */
public class BookStoreSwipeRefresh extends SwipeRefreshLayout {

    public BookStoreSwipeRefresh(Context context) {
        super(context);
    }

    public BookStoreSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
