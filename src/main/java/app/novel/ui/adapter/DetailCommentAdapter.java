/*
 * Lists DetialCommentBean comments in a recycler view; each row gets a new DetailHotCommentHolder,
 * which handles the collapsible comment text.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.DetialCommentBean;
import app.novel.ui.adapter.holder.DetailHotCommentHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class DetailCommentAdapter extends BaseRecyclerAdapter<DetialCommentBean> {
    @Override
    protected ItemBinder<DetialCommentBean> createViewHolder(int viewType) {
        return new DetailHotCommentHolder();
    }
}
