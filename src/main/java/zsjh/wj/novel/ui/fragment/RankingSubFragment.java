/*
 * Lists the rankings for one gender, taken from the fragment arguments, and opens a ranking's full
 * list on tap. The presenter delivers results to showRanking and failures to resetRefreshState.
 * The first load runs in initListener, and the error view's reload and pull to refresh repeat it
 * only when the network is available; otherwise a toast is shown.
 */
package zsjh.wj.novel.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.RankingCommBean;
import zsjh.wj.novel.presenter.RankingPresenter;
import zsjh.wj.novel.presenter.contract.RankingContract;
import zsjh.wj.novel.ui.activity.RankingListActivity;
import app.novel.ui.adapter.RankingAdapter;
import zsjh.wj.novel.ui.base.BaseMVPFragment;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.utils.NetworkUtils;
import zsjh.wj.novel.utils.SpUtils;
import zsjh.wj.novel.utils.ToastUtils;
import zsjh.wj.novel.widget.refresh.BookStoreSwipeRefresh;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class RankingSubFragment extends BaseMVPFragment<RankingContract.Presenter> implements RankingContract.View2 {

    /**
     * Argument key under which newInstance stores the gender and initView reads it back.
     */
    private static final String ARG_GENDER = "arg_gender";

    @BindView(R.id.ranking_sub_refrsh)
    MyRefreshLayout refreshLayout;
    @BindView(R.id.ranking_sub_list)
    RecyclerView mContentList;
    @BindView(R.id.ranking_sub_swiprefresh)
    BookStoreSwipeRefresh swipeRefresh;

    private RankingAdapter adapter;
    private String gender;
    /**
     * Preferences wrapper. The "SOS_HIDE" flag read from it is passed to every ranking load.
     */
    private SpUtils preferences;

    @Override
    protected RankingContract.Presenter createPresenter() {
        return createModel();
    }

    /**
     * Passing the gender through arguments keeps it when the system recreates the fragment.
     */
    public static RankingSubFragment newInstance(String gender) {
        Bundle args = new Bundle();
        RankingSubFragment fragment = new RankingSubFragment();
        args.putString(ARG_GENDER, gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ranking_sub;
    }

    protected RankingContract.Presenter createModel() {
        return new RankingPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        preferences = SpUtils.getInstance();
        // With no arguments, gender stays null and is passed to the presenter as null.
        if (getArguments() != null) {
            gender = getArguments().getString(ARG_GENDER);
        }
        adapter = new RankingAdapter();
        mContentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mContentList.setAdapter(adapter);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // Initial load, done before the listeners are registered and without the network check
        // used by reloads.
        mPresenter.loadRanking(gender, preferences.getBoolean("SOS_HIDE", true));
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                // Without a network, no request is made and "请检查您的网络" (please check your network)
                // is shown instead.
                if (NetworkUtils.isAvailable()) {
                    mPresenter.loadRanking(gender, preferences.getBoolean("SOS_HIDE", false));
                } else {
                    ToastUtils.show("请检查您的网络");
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same network check as the reload. If no load starts, the spinner is not stopped
                // here.
                if (NetworkUtils.isAvailable()) {
                    mPresenter.loadRanking(gender, preferences.getBoolean("SOS_HIDE", false));
                } else {
                    ToastUtils.show("请检查您的网络");
                }
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped ranking's id and its title to the list screen.
                RankingListActivity.startActivity(getActivity(),
                        adapter.getItem(position).getId(),
                        adapter.getItem(position).getTitle());
            }
        });
    }

    /**
     * Shows the error view and stops the pull-to-refresh spinner only if it is running.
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
     * Replaces the list contents, leaves the loading or error state, and stops any running
     * spinner.
     */
    @Override
    public void showRanking(List<RankingCommBean> list) {
        adapter.refreshItems(list);
        refreshLayout.showFinish();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
