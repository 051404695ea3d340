/*
 * Looks up the reload layout, ranking list and pull-to-refresh container of the ranking screen by
 * id and assigns them to the fragment's fields. unbind clears them and may run only once.
 */
package zsjh.wj.novel.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class RankingSubFragment_ViewBinding implements Unbinder {
  private RankingSubFragment target;

  /**
   * Every lookup is required, so a missing id or wrong view class throws while binding.
   */
  @UiThread
  public RankingSubFragment_ViewBinding(RankingSubFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.ranking_sub_refrsh, "field 'refreshLayout'", MyRefreshLayout.class);
    target.mContentList = Utils.findRequiredViewAsType(source, R.id.ranking_sub_list, "field 'mContentList'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.ranking_sub_swiprefresh, "field 'swipeRefresh'", BookStoreSwipeRefresh.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingSubFragment target = this.target;
    // The target is null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.mContentList = null;
    target.swipeRefresh = null;
  }
}
