/*
 * BaseRecyclerAdapter subclass for BookCommListBean items that gives every row, whatever its view
 * type, a new CommentListHolder binder.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookCommListBean;
import app.novel.ui.adapter.holder.CommentListHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookCommGridAdapter extends BaseRecyclerAdapter<BookCommListBean>{
    @Override
    protected ItemBinder<BookCommListBean> createViewHolder(int viewType) {
        return new CommentListHolder();
    }
}
