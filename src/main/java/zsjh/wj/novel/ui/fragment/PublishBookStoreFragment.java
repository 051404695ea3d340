/*
 * Bookstore screen driven by BookstorePublishPresenter. initData, pull-to-refresh and the error
 * page's reload all call refreshBookstore. The presenter answers through showBookstore or
 * showError, and each of these stops both refresh indicators. Four RecyclerViews sit inside a
 * NestedScrollView, each paired by index with one adapter in the adapters array, and showBookstore
 * fills them by the same index. The banner is started after data arrives and on resume, and paused
 * on pause. Tapping any book opens its detail screen by book id.
 */
package zsjh.wj.novel.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.List;

import app.novel.ui.adapter.BookstoreBooksAdapter;
import app.novel.ui.adapter.BookstoreBooksGridAdapter;
import app.novel.ui.adapter.holder.BannerHolder;
import butterknife.BindView;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookstoreBannerBean;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.presenter.BookstorePublishPresenter;
import zsjh.wj.novel.presenter.contract.BookstoreFragmentContract;
import zsjh.wj.novel.ui.activity.BookDetialActivity;
import zsjh.wj.novel.ui.base.BaseMVPFragment;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

/**
 * The publishing bookstore page: a banner and four shelves of published books (from the
 * bookstore_publish.json asset, read by BookstorePublishPresenter). A book opens its detail.
 */
public class PublishBookStoreFragment extends BaseMVPFragment<BookstoreFragmentContract.Presenter>
        implements BookstoreFragmentContract.View2 {
    @BindView(R.id.publish_refresh)
    MyRefreshLayout mRefreshLayout;
    @BindView(R.id.bookstore_swipe_refresh)
    BookStoreSwipeRefresh mPullRefresh;
    @BindView(R.id.publish_scrollview)
    NestedScrollView scrollView;
    @BindView(R.id.publish_bookstore_banner)
    MZBannerView mzBanner;
    @BindView(R.id.publish_good_title)
    TextView goodBookTitleTV;
    @BindView(R.id.publish_goodbook_rl)
    RelativeLayout mGoodbookRl;
    @BindView(R.id.publish_goodbook_more)
    TextView mMoreGoog;
    @BindView(R.id.publish_goodbook_list)
    RecyclerView mGoodbookList;
    @BindView(R.id.publish_tv_title)
    TextView tvBookTitle;
    @BindView(R.id.publish_tv_rl)
    RelativeLayout mTvRl;
    @BindView(R.id.publish_tv_more)
    TextView mTVMore;
    @BindView(R.id.publish_tv_list)
    RecyclerView mTvList;
    @BindView(R.id.publish_hot_title)
    TextView hotTitleTv;
    @BindView(R.id.publish_hot_rl)
    RelativeLayout mHotRL;
    @BindView(R.id.publish_hot_more)
    TextView mHotMore;
    @BindView(R.id.publish_hot_list)
    RecyclerView mHotList;
    @BindView(R.id.publish_new_title)
    TextView newBookTitle;
    @BindView(R.id.publish_new_rl)
    RelativeLayout mNewRl;
    @BindView(R.id.publish_new_more)
    TextView mNewMore;
    @BindView(R.id.publish_new_list)
    RecyclerView mNewList;
    @BindView(R.id.bookstore_btm_tip)
    TextView mBtmTip;

    /**
     * Index i of this array serves lists[i] in initView and the i-th book list in showBookstore,
     * so those three orders must stay aligned.
     */
    private final BaseRecyclerAdapter<BookstoreBooksBean>[] adapters = newAdapters();

    @SuppressWarnings("unchecked")
    private static BaseRecyclerAdapter<BookstoreBooksBean>[] newAdapters() {
        return new BaseRecyclerAdapter[]{new BookstoreBooksAdapter(), new BookstoreBooksGridAdapter(),
                new BookstoreBooksAdapter(), new BookstoreBooksGridAdapter()};
    }

    @Override
    protected BookstoreFragmentContract.Presenter createPresenter() {
        return new BookstorePublishPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_bookstore;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView[] lists = {mGoodbookList, mTvList, mHotList, mNewList};
        for (int i = 0; i < lists.length; i++) {
            // With nested scrolling off, the outer NestedScrollView scrolls the whole page as one.
            lists[i].setNestedScrollingEnabled(false);
            // Even indexes (0 and 2) get a four-column grid and odd ones (1 and 3) a vertical
            // list; adapters 0 and 2 share one adapter class, as do 1 and 3.
            lists[i].setLayoutManager(i % 2 == 0 ? new GridLayoutManager(getContext(), 4) : new LinearLayoutManager(getContext()));
            lists[i].setAdapter(adapters[i]);
        }
        // there is no list screen behind "more"
        mMoreGoog.setVisibility(View.GONE);
        mTVMore.setVisibility(View.GONE);
        mHotMore.setVisibility(View.GONE);
        mNewMore.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        // The final loop variable lets each listener look the item up in its own adapter; position
        // is the one captured when the row was bound.
        for (final BaseRecyclerAdapter<BookstoreBooksBean> adapter : adapters) {
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    BookDetialActivity.start(getContext(), adapter.getItem(position).getBookid());
                }
            });
        }
        mPullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refreshBookstore(getContext());
            }
        });
        mRefreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                mPresenter.refreshBookstore(getContext());
            }
        });
    }

    @Override
    protected void initData() {
        // First load, made through the same call as both refresh paths.
        mPresenter.refreshBookstore(getContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void showBookstore(List<BookstoreBannerBean> banners, List<BookstoreBooksBean> popularBooks,
                              List<BookstoreBooksBean> newBooks, List<BookstoreBooksBean> finishedBooks,
                              List<BookstoreBooksBean> freeBooks) {
        // Pages are reset on every load and the banner is restarted.
        mzBanner.setPages(banners, new MZHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createViewHolder() {
                return new BannerHolder();
            }
        });
        mzBanner.start();
        // Popular books fill the goodbook list, new books the tv list, finished books the hot list
        // and free books the new list. A null list empties its shelf, because refreshItems clears
        // first.
        adapters[0].refreshItems(popularBooks);
        adapters[1].refreshItems(newBooks);
        adapters[2].refreshItems(finishedBooks);
        adapters[3].refreshItems(freeBooks);
        // Both indicators are stopped whichever path started the load, here and in showError.
        mRefreshLayout.showFinish();
        mPullRefresh.setRefreshing(false);
    }

    @Override
    public void showError() {
        mRefreshLayout.showError();
        mPullRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes auto-scrolling when the fragment is visible again; onPause stops it.
        mzBanner.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mzBanner.pause();
    }
}
