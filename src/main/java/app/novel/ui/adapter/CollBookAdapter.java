/*
 * BaseRecyclerAdapter subclass for CollBookBean items that hands each row a fresh
 * BookshelfGridHolder, with the view type ignored.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.CollBookBean;
import app.novel.ui.adapter.holder.BookshelfGridHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class CollBookAdapter extends BaseRecyclerAdapter<CollBookBean>{
    @Override
    protected ItemBinder<CollBookBean> createViewHolder(int viewType) {
        return new BookshelfGridHolder();
    }
}
