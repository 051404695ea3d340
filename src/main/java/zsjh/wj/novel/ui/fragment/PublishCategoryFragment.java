/*
 * Shows the publisher ("press") book categories as a two-column grid, with the total book count
 * above it, and opens a category's sub screen on tap. The presenter delivers results to showSorts,
 * which fills the grid, adds up the counts and records the category names that become the sub
 * screen's tabs. Failures go to resetRefreshState. Loading starts in initData and runs again on
 * the error view's reload and on pull to refresh.
 */
package zsjh.wj.novel.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookSortBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.presenter.BookSortPresenter;
import zsjh.wj.novel.presenter.contract.SortContract;
import zsjh.wj.novel.ui.activity.CategorySubActivity;
import app.novel.ui.adapter.BookSortAdapter;
import zsjh.wj.novel.ui.base.BaseMVPFragment;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class PublishCategoryFragment extends BaseMVPFragment<SortContract.Presenter>
        implements SortContract.View2 {

    /**
     * Bound fields are package-private so the binding class in this package can assign them.
     */
    @BindView(R.id.category_man_list)
    RecyclerView contentList;
    @BindView(R.id.man_ct_number)
    TextView mBookCountsTv;
    @BindView(R.id.man_ct_refresh)
    MyRefreshLayout refreshLayout;
    @BindView(R.id.category_swiprefresh)
    BookStoreSwipeRefresh swipeRefresh;

    private BookSortAdapter adapter;
    private Integer[] categoryIcons = new Integer[]{
        R.drawable.ic_publish_ct1,
        R.drawable.ic_publish_ct2,
        R.drawable.ic_publish_ct3,
        R.drawable.ic_publish_ct4,
        R.drawable.ic_publish_ct5,
        R.drawable.ic_publish_ct6,
        R.drawable.ic_publish_ct7,
        R.drawable.ic_publish_ct8,
        R.drawable.ic_publish_ct9,
        R.drawable.ic_publish_ct10
    };
    /**
     * Category names in grid order. They are rebuilt on each showSorts and handed to the sub
     * screen when a category is tapped.
     */
    private ArrayList<String> pressNames = new ArrayList<>();
    private List<BookSublistBean> sublists;

    @Override
    protected SortContract.Presenter createPresenter() {
        // Delegates to createModel, so overriding createModel changes the presenter this fragment
        // uses.
        return createModel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_man_category;
    }

    protected SortContract.Presenter createModel() {
        return new BookSortPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Two items per row.
        contentList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new BookSortAdapter();
        contentList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Uses the adapter created in initView, so initView must have run before this.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sends a Umeng analytics event with id "classification", recording the tapped
                // category's name with the prefix "出版_" (publishing).
                HashMap<String, String> event = new HashMap<>();
                event.put("type", "出版_" + adapter.getItem(position).getName());
                MobclickAgent.onEvent(getContext(), "classification", event);
                // "press" is the category kind for the sub screen; pressNames (the names of all
                // publisher categories, filled in showSorts) become its tabs.
                CategorySubActivity.startActivity(getActivity(), adapter.getItem(position).getName(),"press",pressNames);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // First load. The listeners below only repeat it.
        mPresenter.loadSorts();
        // Reloading from the error view fetches only the sorts.
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                mPresenter.loadSorts();
            }
        });
        // Pull to refresh fetches both sorts and sublists. The spinner stops later, in showSorts
        // or resetRefreshState.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadSorts();
		        mPresenter.loadSublists();
            }
        });
    }

    /**
     * On failure the error view is shown, and the spinner is stopped only if a pull to refresh
     * started it.
     */
    @Override
    public void resetRefreshState() {
        refreshLayout.showError();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onLoadEmpty() {
    }


    /**
     * Only the press list is used here. The male and female lists are ignored.
     */
    @Override
    public void showSorts(List<BookSortBean> maleSorts, List<BookSortBean> femaleSorts, List<BookSortBean> pressSorts) {
        //设置出版包含图书数量
        long pressBookCount = 0;
        // Clearing first keeps a repeated load from duplicating the tab names. For example, two
        // categories with counts 120 and 80 give the text "200" and the names of both, in order.
        pressNames.clear();
        for(int i = 0; i < pressSorts.size(); i++){
            pressBookCount += pressSorts.get(i).getBookCount();
            pressNames.add(pressSorts.get(i).getName());
        }
        adapter.refreshItems(pressSorts);

        // String concatenation turns the long sum into text for the label.
        mBookCountsTv.setText("" + pressBookCount);
        // Leaves the loading or error state so the content shows.
        refreshLayout.showFinish();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void showSublists(List<BookSublistBean> maleSublists, List<BookSublistBean> femaleSublists, List<BookSublistBean> pressSublists) {
	    // Keeps only the press sublists and ignores the other two lists.
	    sublists = pressSublists;
    }
}
