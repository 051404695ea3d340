/*
 * BaseRecyclerAdapter subclass for BookstoreBooksBean items that creates a BookstoreGridHolder for
 * every row, ignoring the requested view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import app.novel.ui.adapter.holder.BookstoreGridHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookstoreBooksAdapter extends BaseRecyclerAdapter<BookstoreBooksBean>{

    @Override
    protected ItemBinder<BookstoreBooksBean> createViewHolder(int viewType) {
        return new BookstoreGridHolder();
    }
}
