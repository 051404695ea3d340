/*
 * BaseSimpleAdapter subclass for BookCommListBean items that ignores the view type and returns a
 * new BookCommentHolder per row.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookCommListBean;
import app.novel.ui.adapter.holder.BookCommentHolder;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;

public class BookCommListAdapter extends BaseSimpleAdapter<BookCommListBean>{
    @Override
    protected ItemBinder<BookCommListBean> createViewHolder(int viewType) {
        return new BookCommentHolder();
    }
}
