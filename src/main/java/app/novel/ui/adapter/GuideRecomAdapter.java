/*
 * Lists GuideRecomBean items in a recycler view, and every row, whatever its view type, is bound
 * by a new GuideRecomHolder.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.packages.GuideRecomBean;
import zsjh.wj.novel.ui.adapter.holder.GuideRecomHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class GuideRecomAdapter extends BaseRecyclerAdapter<GuideRecomBean> {
    @Override
    protected ItemBinder<GuideRecomBean> createViewHolder(int viewType) {
        return new GuideRecomHolder();
    }
}
