/*
 * Lists CollBookBean items in a recycler view, creating a new CollBookHolder for every row
 * regardless of the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.ui.adapter.holder.CollBookHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class CollBookAdapter2 extends BaseRecyclerAdapter<CollBookBean> {
    @Override
    protected ItemBinder<CollBookBean> createViewHolder(int viewType) {
        return new CollBookHolder();
    }
}
