/*
 * Shows the books of one ranking. The ranking id and title arrive in the starting Intent, the id
 * goes to the presenter's loadReviews, and the books come back through showReviews into the
 * inherited list. complete() shows the error view only when the list ended up empty.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.presenter.RankingPresenter2;
import zsjh.wj.novel.presenter.contract.BookReviewContract;

/**
 * The books of one ranking, in ranking order. A row opens the book.
 */
public class RankingListActivity extends BookCommListActivity<BookReviewContract.Presenter> implements BookReviewContract.View2 {
    private static final String EXTRA_ID = "extra_ranking_id";
    private static final String EXTRA_TITLE = "extra_ranking_title";

    private String rankingId;

    /**
     * Puts both values under the private keys that initView reads back.
     */
    public static void startActivity(Context context, String id, String title) {
        Intent intent = new Intent(context, RankingListActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected BookReviewContract.Presenter createPresenter() {
        return new RankingPresenter2();
    }

    @Override
    protected void initView() {
        // getStringExtra gives null when the extra is missing, and loadData then passes that null
        // on.
        rankingId = getIntent().getStringExtra(EXTRA_ID);
        ((TextView) findViewById(R.id.zsjh_list_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        super.initView();
    }

    @Override
    protected void loadData() {
        mPresenter.loadReviews(rankingId);
    }

    @Override
    public void showReviews(List<BookCommListBean> books) {
        showBooks(books);
    }

    @Override
    public void complete() {
        // A load that leaves no rows ends on the error view. If rows are already listed, finishing
        // adds no error.
        if (adapter.getItemCount() == 0) {
            refreshLayout.showError();
        }
    }
}
