/*
 * BaseRecyclerAdapter subclass for SearchHotBean items that builds every row with a new
 * SearchHotHolder, ignoring the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.SearchHotBean;
import app.novel.ui.adapter.holder.SearchHotHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class SearchHotAdapter extends BaseRecyclerAdapter<SearchHotBean>{
    @Override
    protected ItemBinder<SearchHotBean> createViewHolder(int viewType) {
        return new SearchHotHolder();
    }
}
