/*
 * Lists alternative sources for a book and moves the reader onto the one chosen. The start method
 * packs the book record, the collected flag and an optional book id into the Intent. initData
 * reads them, falling back to the record's own id, and loadData asks the presenter for sources of
 * that id. Tapping row 0 reopens the reader on the current source. Any other row rewrites the
 * record to point at the chosen source and starts the reader in source-switch mode. The back icon
 * returns to the reader with the record as passed, and every path finishes this screen.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.ChangeResourceBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.presenter.ChangeResourcePresenter;
import zsjh.wj.novel.presenter.contract.ChangeResourceContract;
import app.novel.ui.adapter.ChangeResourceAdapter;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookChangeSourceActivity extends BaseMVPActivity<ChangeResourceContract.Presenter> implements ChangeResourceContract.View2 {

    @BindView(R.id.changesource_title)
    TextView mTitle;
    @BindView(R.id.changesource_left)
    ImageView mBackIv;
    @BindView(R.id.changesource_contentlist)
    RecyclerView mRecyclerview;

    private ChangeResourceAdapter adapter;
    private CollBookBean collBook;
    private boolean isCollected;
    // 换源需要此参数 bookId
    private String bookId;

    public static void start(Context context, CollBookBean collBookBean, boolean isCollected,String bookId) {
        context.startActivity(new Intent(context, BookChangeSourceActivity.class)
                .putExtra("exter_iscollect", isCollected)
                .putExtra("exter_Book_id", bookId)
                .putExtra("exter_CollBookBean", collBookBean));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_changesource;
    }

    @Override
    protected ChangeResourceContract.Presenter createPresenter() {
        return new ChangeResourcePresenter();
    }

    @Override
    protected void initData() {
        super.initData();

        // The book record extra is required: it supplies the title below and, when no id extra is
        // given, the book id, so a missing record fails here.
        collBook = getIntent().getParcelableExtra("exter_CollBookBean");
        if (getIntent().getStringExtra("exter_Book_id")!=null){
            bookId = getIntent().getStringExtra("exter_Book_id");
        }else {
            bookId = collBook.get_id();
        }

        mTitle.setText(collBook.getTitle());
        isCollected = getIntent().getBooleanExtra("exter_iscollect",false);
        adapter = new ChangeResourceAdapter();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerview.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        mBackIv.setOnClickListener(view -> {
            // Returns to the reader with the record and flag this screen received.
            ReadActivity.start(this, collBook, isCollected);
            finish();
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (pos != 0){
                    ArrayList<BookChapterBean> list = new ArrayList<>();
                    // The received record is rewritten in place: its id becomes the chosen
                    // source's id, its chapter list is emptied and its chapter count is taken from
                    // that source.
                    collBook.set_id(adapter.getItem(pos).getId());
                    collBook.setBookChapters(list);
                    collBook.setChaptersCount(adapter.getItem(pos).getChaptersCount());
                    // Source type 1 marks a switch; the original book id travels separately,
                    // together with the source name.
                    startActivity(new Intent(BookChangeSourceActivity.this, ReadActivity.class)
                            .putExtra("extra_is_collected", isCollected)
                            .putExtra("extra_coll_book", collBook)
                            // 是否换源
                            .putExtra("extra_is_source_type",1)
                            // 换源使用，将源的id传过去
                            .putExtra("extra_is_source_book_id", bookId)
                            // 换源使用，将源名字传过去
                            .putExtra("extra_is_source_name",adapter.getItem(pos).getName()));
                }else {   // 当前源
                    // 获取当前书籍对象
                    CollBookBean collBookBean = CollBookManager.getInstance().getCollBook(bookId);
                    // When no stored record exists for this id, a minimal one is built from the
                    // passed record's title, author and cover so the reader has a record to open.
                    if(collBookBean == null) {
                        collBookBean = new CollBookBean();
                        collBookBean.set_id(bookId);
                        collBookBean.setTitle(collBook.getTitle());
                        collBookBean.setAuthor(collBook.getAuthor());
                        collBookBean.setCover(collBook.getCover());
                    }
                    ReadActivity.start(BookChangeSourceActivity.this, collBookBean, isCollected);
                }
                // Runs after both branches, so this list does not stay open behind the reader.
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Sources are looked up by bookId, which is the explicit id when one was passed and
        // otherwise the record's id.
        mPresenter.loadResources(bookId);
    }

    @Override
    public void stopRefresh() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showResources(List<ChangeResourceBean> resourceBeanList) {
        // Rows go straight to the adapter; the click handler treats row 0 as the current source.
        adapter.addItems(resourceBeanList);
    }
}
