/*
 * Last onboarding screen: it fetches books recommended for the tags chosen on the previous screen
 * and lets the user add the checked ones to the shelf. The tags arrive through the intent built by
 * start and are kept across recreation by onSaveInstanceState. initViews asks the presenter for
 * recommendations, and the presenter answers through showRecommendations, which pre-checks up to
 * six books and fills the list. Both exit buttons write isLaunchFrist false, open MainActivity and
 * finish; only the shelf button saves the checked books through CollBookManager first.
 */
package zsjh.wj.novel.ui.activity;

import com.pelverix.activity.MainActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.presenter.RecommendPresenter;
import zsjh.wj.novel.presenter.contract.GuideRecommendContract;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.packages.GuideRecomBean;
import app.novel.ui.adapter.GuideRecomAdapter;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.ui.base.BaseContract;
import zsjh.wj.novel.utils.NetworkUtils;
import zsjh.wj.novel.utils.SpUtils;
import zsjh.wj.novel.utils.StringUtils;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;
import zsjh.wj.novel.widget.refresh.MyScrollRefreshRecyclerView;

public class GuideActivity3 extends BaseMVPActivity implements GuideRecommendContract.View2 {
    /**
     * The same key is used for the intent extra and for the saved instance state bundle.
     */
    public static final String RECOMMEND_TAG_EXTRA = "GUIDE_RECOMMEND_TAG";

    @BindView(R.id.guide3_refresh)
    MyRefreshLayout refreshLayout;
    @BindView(R.id.guide3_book_list)
    MyScrollRefreshRecyclerView mRecyclerView;
    @BindView(R.id.guide3_cancel)
    TextView mCancelTv;
    @BindView(R.id.guide3_tobook)
    TextView mIntoBookTv;

    private GuideRecomAdapter adapter;
    /**
     * Tag names from GuideActivity2; every presenter request sends this same list.
     */
    private ArrayList<String> recommendTags;

    private SpUtils sp;

    protected GuideRecommendContract.Presenter createPresenter() {
        return new RecommendPresenter();
    }

    @Override
    protected BaseContract.Presenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_3;
    }

    public static void start(Context context, ArrayList<String> tags) {
        Intent intent = new Intent(context, GuideActivity3.class);
        intent.putStringArrayListExtra(RECOMMEND_TAG_EXTRA, tags);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        sp = SpUtils.getInstance();
        // A restored bundle takes priority over the intent, so the tags survive recreation even
        // though start supplied them.
        if (savedInstanceState != null) {
            recommendTags = savedInstanceState.getStringArrayList(RECOMMEND_TAG_EXTRA);
        } else {
            recommendTags = getIntent().getStringArrayListExtra(RECOMMEND_TAG_EXTRA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(RECOMMEND_TAG_EXTRA, recommendTags);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initRecyclerView();
        // The first request is sent only for a non-empty tag list. With no tags, the list stays
        // empty until a refresh.
        if (recommendTags.size() > 0) {
            ((GuideRecommendContract.Presenter) mPresenter).submitPreferences(recommendTags);
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GuideRecomAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Toggles the book's check flag; only checked books are saved by the shelf button.
                if (adapter.getItems().get(position).isCheck()) {
                    adapter.getItems().get(position).setCheck(false);
                } else {
                    adapter.getItems().get(position).setCheck(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        mCancelTv.setOnClickListener(view -> {
            // Leaving without saving still ends the first-launch flow.
            sp.putBoolean("isLaunchFrist", false);
            startActivity(new Intent(GuideActivity3.this, MainActivity.class));
            finish();
        });
        mIntoBookTv.setOnClickListener(view -> {
            // Each checked book gets the current time, formatted as a local date-time string, as
            // its last-read value before it is saved. Unchecked books are skipped.
            if (adapter.getItems().size() > 0) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItems().get(i).isCheck()) {
                        //加入书架
                        CollBookBean collBookBean = adapter.getItems().get(i).getCollBookBean();
                        collBookBean.setLastRead(StringUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
                        CollBookManager.getInstance().saveCollBook(collBookBean);
                    }
                }
            }
            sp.putBoolean("isLaunchFrist", false);
            startActivity(new Intent(GuideActivity3.this, MainActivity.class));
            finish();
        });
    }

    @Override
    protected void bindRefreshEvent() {
        super.bindRefreshEvent();
        // Pull-to-refresh resends the same tags, so the list is replaced by a fresh set of
        // recommendations.
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((GuideRecommendContract.Presenter) mPresenter).submitPreferences(recommendTags);
            }
        });
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                // Reloading from the error view requests again only when the network is connected;
                // otherwise the tap does nothing.
                if (NetworkUtils.isConnected()) {
                    ((GuideRecommendContract.Presenter) mPresenter).submitPreferences(recommendTags);
                }
            }
        });
    }

    @Override
    public void showRefreshComplete() {
        refreshLayout.showError();
    }

    @Override
    public void showLoadingError() {

    }

    @Override
    public void showRecommendations(List<GuideRecomBean> recomBeanList) {
        //默认选中前6本
        if (recomBeanList.size() >= 6) {
            for (int i = 0; i < 6; i++) {
                recomBeanList.get(i).setCheck(true);
            }
        } else {
            for (int i = 0; i < recomBeanList.size(); i++) {
                recomBeanList.get(i).setCheck(true);
            }
        }
        // Replaces the adapter items, then ends both the layout's loading state and the list's
        // refresh spinner.
        adapter.refreshItems(recomBeanList);
        refreshLayout.showFinish();
        mRecyclerView.finishRefresh();
    }
}
