/*
 * BaseRecyclerAdapter subclass for RankingCommBean items that builds every row with a new
 * RankingSubHolder, ignoring the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.RankingCommBean;
import app.novel.ui.adapter.holder.RankingSubHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class RankingAdapter extends BaseRecyclerAdapter<RankingCommBean>{

    @Override
    protected ItemBinder<RankingCommBean> createViewHolder(int viewType) {
        return new RankingSubHolder();
    }
}
