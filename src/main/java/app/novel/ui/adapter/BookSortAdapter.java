/*
 * Lists BookSortBean items in a recycler view, creating a new BookSortHolder for every row
 * regardless of the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookSortBean;
import zsjh.wj.novel.ui.adapter.holder.BookSortHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookSortAdapter extends BaseRecyclerAdapter<BookSortBean> {
    @Override
    protected ItemBinder<BookSortBean> createViewHolder(int viewType) {
        return new BookSortHolder();
    }
}
