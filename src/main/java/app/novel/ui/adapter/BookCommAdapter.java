/*
 * BaseRecyclerAdapter subclass for BookCommListBean items whose rows are built and bound by a
 * fresh RankingHolder, whatever the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookCommListBean;
import app.novel.ui.adapter.holder.RankingHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class BookCommAdapter extends BaseRecyclerAdapter<BookCommListBean>{
    @Override
    protected ItemBinder<BookCommListBean> createViewHolder(int viewType) {
        return new RankingHolder();
    }
}
