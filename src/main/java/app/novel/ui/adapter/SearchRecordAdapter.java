/*
 * BaseRecyclerAdapter subclass for SearchRecordBean items whose rows are each created and bound by
 * a new SearchHistoryHolder.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.SearchRecordBean;
import app.novel.ui.adapter.holder.SearchHistoryHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class SearchRecordAdapter extends BaseRecyclerAdapter<SearchRecordBean>{
    @Override
    protected ItemBinder<SearchRecordBean> createViewHolder(int viewType) {
        return new SearchHistoryHolder();
    }
}
