/*
 * Lists BookLikeDetialBean items in a recycler view, and every row, whatever its view type, is
 * bound by a new BookLikeDetailHolder.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookLikeDetialBean;
import zsjh.wj.novel.ui.adapter.holder.BookLikeDetailHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookLikeDetailAdapter extends BaseRecyclerAdapter<BookLikeDetialBean> {
    @Override
    protected ItemBinder<BookLikeDetialBean> createViewHolder(int viewType) {
        return new BookLikeDetailHolder();
    }
}
