/*
 * Binds a book chapter into a list row by putting its title into the row's text view. It also
 * looks up a lock icon but does not change it.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class ChapterHolder extends BaseItemHolder<BookChapterBean> {

    private TextView titleView;
    private ImageView lockIcon;

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.item_chapter_title);
        lockIcon = (ImageView) findView(R.id.item_chapter_lock);
    }

    @Override
    public void bindData(BookChapterBean value, int pos) {
       // Only the title depends on the bound chapter.
       titleView.setText(value.getTitle());
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_chapter;
    }
}
