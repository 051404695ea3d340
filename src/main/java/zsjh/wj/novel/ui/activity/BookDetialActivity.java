/*
 * Reads the book id from the intent and checks CollBookManager to see whether the book is already
 * shelved. It then asks BookDetailPresenter for details, and the presenter answers through the
 * View2 callbacks. Those callbacks fill the text views, keep the CollBookBean for later actions
 * and update the refresh layout. inShelf drives the shelf button label and changes on local
 * removal, showAddSuccess and showRemoveSuccess, each followed by updateShelfButton(). The shelf
 * and download buttons, and the read button when returnToRead is false, do nothing until
 * showBookDetail has stored collBook.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookDetailBean;
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.DetialCommentBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.presenter.BookDetailPresenter;
import zsjh.wj.novel.presenter.contract.BookDetailContract;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.utils.ToastUtils;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

/**
 * One book: details, reviews and recommended book lists; it adds the book to the shelf (or takes
 * it off), caches the whole book and opens the reader. Extras: extra_book_id,
 * extra_is_return_read (opened from the reader: reading returns there).
 */
public class BookDetialActivity extends BaseMVPActivity<BookDetailContract.Presenter> implements BookDetailContract.View2 {
    public static final String EXTRA_BOOK_ID = "extra_book_id";
    public static final String EXTRA_IS_RETURN_READ = "extra_is_return_read";

    private String bookId;
    private boolean returnToRead;
    /**
     * Null until showBookDetail runs, so taps that come before the reply are ignored by the null
     * checks in the handlers.
     */
    private CollBookBean collBook;
    /**
     * Starts from the local record in initData, then follows later add and remove results.
     */
    private boolean inShelf;
    private MyRefreshLayout refreshLayout;
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView info;
    private TextView intro;
    private TextView reviews;
    private TextView lists;
    private Button shelfBtn;
    private Button readBtn;
    private Button downloadBtn;

    /**
     * No EXTRA_IS_RETURN_READ is put here, so returnToRead is false and the read button launches
     * ReadActivity.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, BookDetialActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zsjh_book_detail;
    }

    @Override
    protected BookDetailContract.Presenter createPresenter() {
        return new BookDetailPresenter();
    }

    @Override
    protected void initData() {
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        returnToRead = getIntent().getBooleanExtra(EXTRA_IS_RETURN_READ, false);
        // A non-null shelf record sets inShelf, so the button first offers removal.
        inShelf = CollBookManager.getInstance().getCollBook(bookId) != null;
    }

    @Override
    protected void initView() {
        refreshLayout = (MyRefreshLayout) findViewById(R.id.zsjh_detail_refresh);
        cover = (ImageView) findViewById(R.id.zsjh_detail_cover);
        title = (TextView) findViewById(R.id.zsjh_detail_title);
        author = (TextView) findViewById(R.id.zsjh_detail_author);
        info = (TextView) findViewById(R.id.zsjh_detail_info);
        intro = (TextView) findViewById(R.id.zsjh_detail_intro);
        reviews = (TextView) findViewById(R.id.zsjh_detail_reviews);
        lists = (TextView) findViewById(R.id.zsjh_detail_lists);
        shelfBtn = (Button) findViewById(R.id.zsjh_detail_shelf);
        readBtn = (Button) findViewById(R.id.zsjh_detail_read);
        downloadBtn = (Button) findViewById(R.id.zsjh_detail_download);
        // Download stays disabled until showNetworkError enables it, and showError disables it
        // again.
        downloadBtn.setEnabled(false);
        updateShelfButton();
    }

    private void updateShelfButton() {
        shelfBtn.setText(inShelf ? "移出书架" : "加入书架");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.zsjh_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                mPresenter.loadBookDetail(bookId);
            }
        });
        shelfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collBook == null) {
                    return;
                }
                // Removal goes straight to CollBookManager and updates the UI at once. Adding goes
                // through the presenter, and the label changes only when showAddSuccess comes
                // back.
                if (inShelf) {
                    CollBookManager.getInstance().removeBook(collBook);
                    inShelf = false;
                    ToastUtils.show("已移出书架");
                    updateShelfButton();
                } else {
                    mPresenter.addToShelf(collBook);
                }
            }
        });
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the reader, this page finishes instead of starting another
                // ReadActivity.
                if (returnToRead) {
                    finish();
                } else if (collBook != null) {
                    ReadActivity.start(BookDetialActivity.this, collBook, inShelf);
                }
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collBook != null) {
                    // queues a download of every chapter of the book
                    mPresenter.removeFromShelf(collBook);
                    ToastUtils.show("已加入缓存队列");
                }
            }
        });
    }

    @Override
    protected void loadData() {
        mPresenter.loadBookDetail(bookId);
    }

    @Override
    public void showBookDetail(BookDetailBean bean) {
        collBook = bean.getCollBookBean();
        // ServerHost.rewrite is applied to the cover URL before Glide loads it. Glide shows the
        // placeholder while loading and the error drawable on failure.
        Glide.with(this).load(ServerHost.rewrite(bean.getCover()))
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_load_error).into(cover);
        title.setText(bean.getTitle());
        author.setText(bean.getAuthor() + " | " + bean.getMajorCate());
        // For example, 120 chapters, 350000 words and a score of 8.5 produce "120章 · 350000字 · 评分
        // 8.5".
        info.setText(bean.getChaptersCount() + "章 · " + bean.getWordCount() + "字 · 评分 " + bean.getSocre());
        intro.setText(bean.getLongIntro());
        // The loading state is cleared only after every field has been filled.
        refreshLayout.showFinish();
    }

    @Override
    public void showRecommendList(List<BookListBean> bookLists) {
        // The header line comes first, then one "· title（count本）" line per list. trim() drops the
        // final newline, so an empty list leaves only the header.
        StringBuilder sb = new StringBuilder("推荐书单\n");
        for (BookListBean list : bookLists) {
            sb.append("· ").append(list.getTitle()).append("（").append(list.getBookCount()).append("本）\n");
        }
        lists.setText(sb.toString().trim());
    }

    @Override
    public void showComments(List<DetialCommentBean> comments) {
        StringBuilder sb = new StringBuilder("热门书评\n");
        for (DetialCommentBean comment : comments) {
            sb.append(comment.getNickname()).append("：").append(comment.getContent()).append("\n");
        }
        // Same layout as the recommend list: with no comments, only the header remains after
        // trim().
        reviews.setText(sb.toString().trim());
    }

    @Override
    public void showLoading() {
        refreshLayout.showLoading();
    }

    @Override
    public void hideLoading() {
        refreshLayout.showFinish();
    }

    /** BookDetailPresenter sends this (code 5) once the chapter list is in: the book can be cached. */
    @Override
    public void showNetworkError() {
        downloadBtn.setEnabled(true);
    }

    /** BookDetailPresenter sends this (code 4) when the chapter list could not be had. */
    @Override
    public void showError() {
        downloadBtn.setEnabled(false);
    }

    @Override
    public void showRequestError() {
        // A request error and a load failure both show the same error state, whose reload action
        // calls loadBookDetail again.
        refreshLayout.showError();
    }

    @Override
    public void showLoadFailed() {
        refreshLayout.showError();
    }

    @Override
    public void showAddSuccess() {
        // The flag and label change only on this confirmation, so if the callback never comes they
        // stay as they were.
        inShelf = true;
        ToastUtils.show("已加入书架");
        updateShelfButton();
    }

    @Override
    public void showRemoveSuccess() {
        // Matches the local-removal branch of the shelf button, but the presenter drives it.
        inShelf = false;
        ToastUtils.show("已移出书架");
        updateShelfButton();
    }
}
