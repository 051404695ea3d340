/*
 * Shared book-list screen. initView finds the refresh layout and RecyclerView and attaches a
 * BookCommListAdapter. initListener wires the back, row and reload actions. Subclasses fetch data
 * in loadData() and pass the result to showBooks(). adapter and refreshLayout are created in
 * initView, so initListener and showBooks rely on initView having run first.
 */
package zsjh.wj.novel.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import app.novel.ui.adapter.BookCommListAdapter;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.BaseContract;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

/**
 * A list of books (activity_zsjh_book_list) with a back button and reload on error; a row opens the book.
 * Base of CategorySubActivity and RankingListActivity, which load the books in loadData().
 */
public abstract class BookCommListActivity<P extends BaseContract.Presenter> extends BaseMVPActivity<P> {
    protected MyRefreshLayout refreshLayout;
    protected BookCommListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zsjh_book_list;
    }

    @Override
    protected void initView() {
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
                // pos indexes the adapter's current items, which are the ones the last showBooks
                // call put in. The row's book id is passed to the detail page.
                BookDetialActivity.start(BookCommListActivity.this, adapter.getItem(pos).get_id());
            }
        });
        refreshLayout.setOnReloadingListener(new MyRefreshLayout.OnReloadingListener() {
            @Override
            public void onReloading() {
                // Reload calls the subclass's loadData() again, the same entry point used for the
                // first load.
                loadData();
            }
        });
    }

    protected void showBooks(List<BookCommListBean> books) {
        adapter.refreshItems(books);
        // The loading or error state ends only after the new items are in, so the list and the
        // layout state change together.
        refreshLayout.showFinish();
    }
}
