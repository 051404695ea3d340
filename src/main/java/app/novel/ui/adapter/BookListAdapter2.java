/*
 * Lists BookListBean items in a recycler view, creating a new RecommendHolder for every row
 * regardless of the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookListBean;
import app.novel.ui.adapter.holder.RecommendHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookListAdapter2 extends BaseRecyclerAdapter<BookListBean> {
    @Override
    protected ItemBinder<BookListBean> createViewHolder(int viewType) {
        return new RecommendHolder();
    }
}
