package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.novel.ui.adapter.BookCommListAdapter;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.presenter.RankingPresenter2;
import zsjh.wj.novel.presenter.contract.BookReviewContract;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

/**
 * The books of one ranking, in ranking order. A row opens the book.
 */
public class RankingListActivity extends BaseMVPActivity<BookReviewContract.Presenter> implements BookReviewContract.View2 {
    private static final String EXTRA_ID = "extra_ranking_id";
    private static final String EXTRA_TITLE = "extra_ranking_title";

    private String rankingId;
    private MyRefreshLayout refreshLayout;
    private BookCommListAdapter adapter;

    public static void startActivity(Context context, String id, String title) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zsjh_book_list;
    }

    @Override
    protected BookReviewContract.Presenter createPresenter() {
        return new RankingPresenter2();
    }

    @Override
    protected void initView() {
        rankingId = getIntent().getStringExtra(EXTRA_ID);
        ((TextView) findViewById(R.id.zsjh_list_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        refreshLayout = (MyRefreshLayout) findViewById(R.id.zsjh_list_refresh);
        RecyclerView list = (RecyclerView) findViewById(R.id.zsjh_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookCommListAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.zsjh_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new BaseSimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                BookDetialActivity.start(RankingListActivity.this, adapter.getItem(pos).get_id());
            }
        });
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        mPresenter.loadReviews(rankingId);
    }

    @Override
    public void showReviews(List<BookCommListBean> books) {
        adapter.refreshItems(books);
        refreshLayout.showFinish();
    }

    @Override
    public void complete() {
        if (adapter.getItemCount() == 0) {
            refreshLayout.showError();
        }
    }
}
