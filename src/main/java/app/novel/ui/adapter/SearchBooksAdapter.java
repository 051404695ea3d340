/*
 * BaseSimpleAdapter subclass for the BooksBean entries nested in SearchBookPackage, giving every
 * row a new SearchBookBriefHolder regardless of view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.packages.SearchBookPackage;
import app.novel.ui.adapter.holder.SearchBookBriefHolder;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;

public class SearchBooksAdapter extends BaseSimpleAdapter<SearchBookPackage.BooksBean>{
    @Override
    protected ItemBinder<SearchBookPackage.BooksBean> createViewHolder(int viewType) {
        return new SearchBookBriefHolder();
    }
}
