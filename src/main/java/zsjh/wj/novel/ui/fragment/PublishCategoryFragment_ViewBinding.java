/*
 * Looks up the four bound views of the publisher category screen (reload layout, book count text,
 * category grid, pull-to-refresh container) by id and assigns them to the fragment's fields.
 * unbind nulls them again and may run only once.
 */
package zsjh.wj.novel.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class PublishCategoryFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind. That is how a second unbind is detected.
   */
  private PublishCategoryFragment target;

  /**
   * Throws at bind time if any id is missing from the layout or a view has the wrong class.
   */
  @UiThread
  public PublishCategoryFragment_ViewBinding(PublishCategoryFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.man_ct_refresh, "field 'refreshLayout'", MyRefreshLayout.class);
    target.mBookCountsTv = Utils.findRequiredViewAsType(source, R.id.man_ct_number, "field 'mBookCountsTv'", TextView.class);
    target.contentList = Utils.findRequiredViewAsType(source, R.id.category_man_list, "field 'contentList'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.category_swiprefresh, "field 'swipeRefresh'", BookStoreSwipeRefresh.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishCategoryFragment target = this.target;
    // A repeated unbind fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.mBookCountsTv = null;
    target.contentList = null;
    target.swipeRefresh = null;
  }
}
