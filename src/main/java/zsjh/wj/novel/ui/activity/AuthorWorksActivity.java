/*
 * Lists the works of one author, named by an Intent extra, and opens a book's detail screen when a
 * row is tapped. restoreState fixes the author name before initData shows it as the title and sets
 * up the list. loadData then asks the presenter for the list and registers the refresh layout's
 * reload hook, which repeats the same request. The presenter answers through the View2 callbacks:
 * showComments fills the list and ends the loading state, and stopRefresh switches the layout to
 * its error state.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.presenter.BookCommentPresenter;
import zsjh.wj.novel.presenter.contract.BookCommentContract;
import app.novel.ui.adapter.BookCommListAdapter;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

public class AuthorWorksActivity extends BaseMVPActivity<BookCommentContract.Presenter> implements BookCommentContract.View2 {
    /**
     * The same key serves for the Intent extra and for the saved-state bundle.
     */
    public static final String EXTRA_BOOK_AUTHOR = "extra_book_author";

    // 控件
    @BindView(R.id.author_left)
    ImageView mBackImg;
    @BindView(R.id.author_title)
    TextView mTitle;
    @BindView(R.id.author_refresh)
    MyRefreshLayout myRefreshLayout;
    @BindView(R.id.author_works_list)
    RecyclerView mContentList;
    // 适配器
    private BookCommListAdapter adapter;
    // 作者名称
    private String bookAuthor;

    public static void start(Context context, String BookAuthor) {
        Intent intent = new Intent(context, AuthorWorksActivity.class);
        intent.putExtra(EXTRA_BOOK_AUTHOR, BookAuthor);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_author_work;
    }

    @Override
    protected BookCommentContract.Presenter createPresenter() {
        return new BookCommentPresenter();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved value wins; if the bundle lacks the key, the Intent extra is the fallback,
            // so a recreated activity still has an author.
            bookAuthor = savedInstanceState.getString(EXTRA_BOOK_AUTHOR, getIntent().getStringExtra(EXTRA_BOOK_AUTHOR));
        } else {
            bookAuthor = getIntent().getStringExtra(EXTRA_BOOK_AUTHOR);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mTitle.setText(bookAuthor);

        adapter = new BookCommListAdapter();

        mContentList.setLayoutManager(new LinearLayoutManager(this));
        mContentList.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BaseSimpleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Opens the detail screen with the id of the book at the tapped position.
                BookDetialActivity.start(AuthorWorksActivity.this, adapter.getItem(pos).get_id());
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The author name is the only query the presenter receives.
        mPresenter.loadComments(bookAuthor);

        myRefreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                // A retry reissues the identical request, and its results arrive through
                // showComments again.
                mPresenter.loadComments(bookAuthor);
            }
        });
    }

    @Override
    public void stopRefresh() {
        myRefreshLayout.showError();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showComments(List<BookCommListBean> bookCommListBeanList) {
        adapter.refreshItems(bookCommListBeanList);
        // Ends the refresh layout's loading state once the rows are handed to the adapter.
        myRefreshLayout.showFinish();
    }
}
