/*
 * Binds BookChapterBean items through BaseListViewAdapter, creating a new ChapterHolder for each
 * row the base adapter requests.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.BookChapterBean;
import app.novel.ui.adapter.holder.ChapterHolder;
import zsjh.wj.novel.ui.base.BaseListViewAdapter;

public class BookChapterAdapter extends BaseListViewAdapter<BookChapterBean>{

    @Override
    protected ItemBinder<BookChapterBean> createViewHolder(int viewType) {
        return new ChapterHolder();
    }
}
