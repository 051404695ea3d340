/*
 * BaseRecyclerAdapter subclass for BookListBean items; each requested row gets its own
 * BookListHolder, and the view type is ignored.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookListBean;
import app.novel.ui.adapter.holder.BookListHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookListAdapter extends BaseRecyclerAdapter<BookListBean>{

    @Override
    protected ItemBinder<BookListBean> createViewHolder(int viewType) {
        return new BookListHolder();
    }
}
