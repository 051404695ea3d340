/*
 * BaseSimpleAdapter subclass for BookCommListBean items whose rows are created and bound by a new
 * SearchResultHolder, regardless of view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookCommListBean;
import app.novel.ui.adapter.holder.SearchResultHolder;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;

public class BookCommRecyclerAdapter extends BaseSimpleAdapter<BookCommListBean>{
    @Override
    protected ItemBinder<BookCommListBean> createViewHolder(int viewType) {
        return new SearchResultHolder();
    }
}
