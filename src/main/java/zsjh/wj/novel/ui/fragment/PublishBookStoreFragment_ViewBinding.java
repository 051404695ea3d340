/*
 * Looks up each view of the publisher book store screen in the given root view by resource id and
 * stores it in the matching field of the fragment, then clears those fields again in unbind. All
 * lookups happen at once in the constructor, so a missing id or a view of the wrong class fails
 * when binding, not at first use. One instance serves one fragment, and unbind may run only once.
 */
package zsjh.wj.novel.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zhouwei.mzbanner.MZBannerView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class PublishBookStoreFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment. Null means the bindings were already cleared, which is what unbind
   * checks.
   */
  private PublishBookStoreFragment target;

  /**
   * Reads the view tree, so it must run on the UI thread. findRequiredViewAsType throws if the id
   * is absent or the view has another class, and the quoted field name goes into that error
   * message.
   */
  @UiThread
  public PublishBookStoreFragment_ViewBinding(PublishBookStoreFragment target, View source) {
    this.target = target;

    // Two refresh wrappers come first: the layout that shows loading, error and finished states,
    // and the pull-to-refresh container.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.publish_refresh, "field 'mRefreshLayout'", MyRefreshLayout.class);
    target.mPullRefresh = Utils.findRequiredViewAsType(source, R.id.bookstore_swipe_refresh, "field 'mPullRefresh'", BookStoreSwipeRefresh.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.publish_scrollview, "field 'scrollView'", NestedScrollView.class);
    target.mzBanner = Utils.findRequiredViewAsType(source, R.id.publish_bookstore_banner, "field 'mzBanner'", MZBannerView.class);
    // Four sections follow the same pattern of title text, header row, "more" link and
    // RecyclerView: good books, tv, hot and new.
    target.goodBookTitleTV = Utils.findRequiredViewAsType(source, R.id.publish_good_title, "field 'goodBookTitleTV'", TextView.class);
    target.mGoodbookRl = Utils.findRequiredViewAsType(source, R.id.publish_goodbook_rl, "field 'mGoodbookRl'", RelativeLayout.class);
    target.mMoreGoog = Utils.findRequiredViewAsType(source, R.id.publish_goodbook_more, "field 'mMoreGoog'", TextView.class);
    target.mGoodbookList = Utils.findRequiredViewAsType(source, R.id.publish_goodbook_list, "field 'mGoodbookList'", RecyclerView.class);
    target.tvBookTitle = Utils.findRequiredViewAsType(source, R.id.publish_tv_title, "field 'tvBookTitle'", TextView.class);
    target.mTvRl = Utils.findRequiredViewAsType(source, R.id.publish_tv_rl, "field 'mTvRl'", RelativeLayout.class);
    target.mTVMore = Utils.findRequiredViewAsType(source, R.id.publish_tv_more, "field 'mTVMore'", TextView.class);
    target.mTvList = Utils.findRequiredViewAsType(source, R.id.publish_tv_list, "field 'mTvList'", RecyclerView.class);
    target.hotTitleTv = Utils.findRequiredViewAsType(source, R.id.publish_hot_title, "field 'hotTitleTv'", TextView.class);
    target.mHotRL = Utils.findRequiredViewAsType(source, R.id.publish_hot_rl, "field 'mHotRL'", RelativeLayout.class);
    target.mHotMore = Utils.findRequiredViewAsType(source, R.id.publish_hot_more, "field 'mHotMore'", TextView.class);
    target.mHotList = Utils.findRequiredViewAsType(source, R.id.publish_hot_list, "field 'mHotList'", RecyclerView.class);
    target.newBookTitle = Utils.findRequiredViewAsType(source, R.id.publish_new_title, "field 'newBookTitle'", TextView.class);
    target.mNewRl = Utils.findRequiredViewAsType(source, R.id.publish_new_rl, "field 'mNewRl'", RelativeLayout.class);
    target.mNewMore = Utils.findRequiredViewAsType(source, R.id.publish_new_more, "field 'mNewMore'", TextView.class);
    target.mNewList = Utils.findRequiredViewAsType(source, R.id.publish_new_list, "field 'mNewList'", RecyclerView.class);
    // The tip text at the bottom of the screen.
    target.mBtmTip = Utils.findRequiredViewAsType(source, R.id.bookstore_btm_tip, "field 'mBtmTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishBookStoreFragment target = this.target;
    // A second unbind throws instead of doing nothing, so double unbinding shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any later call fail the check above.
    this.target = null;

    // Nulling every field drops the fragment's references to the old view tree while the fragment
    // object itself lives on.
    target.mRefreshLayout = null;
    target.mPullRefresh = null;
    target.scrollView = null;
    target.mzBanner = null;
    target.goodBookTitleTV = null;
    target.mGoodbookRl = null;
    target.mMoreGoog = null;
    target.mGoodbookList = null;
    target.tvBookTitle = null;
    target.mTvRl = null;
    target.mTVMore = null;
    target.mTvList = null;
    target.hotTitleTv = null;
    target.mHotRL = null;
    target.mHotMore = null;
    target.mHotList = null;
    target.newBookTitle = null;
    target.mNewRl = null;
    target.mNewMore = null;
    target.mNewList = null;
    target.mBtmTip = null;
  }
}
