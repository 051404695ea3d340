/*
 * BaseRecyclerAdapter subclass for SearchBookBean items that builds every row with a new
 * SearchBookHolder, ignoring the view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.SearchBookBean;
import app.novel.ui.adapter.holder.SearchBookHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class SearchBookBeanAdapter extends BaseRecyclerAdapter<SearchBookBean>{
    @Override
    protected ItemBinder<SearchBookBean> createViewHolder(int viewType) {
        return new SearchBookHolder();
    }
}
