/*
 * Fills a category tile from a BookSortBean. Views are looked up once in initViews, and bindData
 * refills them for each tile.
 */
package zsjh.wj.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookSortBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

/**
 * A category tile: name, book count and one cover.
 */
public class BookSortHolder extends BaseItemHolder<BookSortBean> {
    private TextView name;
    private TextView count;
    private ImageView cover;

    @Override
    protected int getLayoutId() {
        return R.layout.item_zsjh_book_sort;
    }

    @Override
    public void initViews() {
        name = findView(R.id.zsjh_sort_name);
        count = findView(R.id.zsjh_sort_count);
        cover = findView(R.id.zsjh_sort_cover);
    }

    @Override
    public void bindData(BookSortBean data, int position) {
        name.setText(data.getName());
        // The count is shown with 本 appended, so a count of 120 reads "120本".
        count.setText(data.getBookCount() + "本");
        // The cover goes through ServerHost.rewrite and then Glide, with the loading and error
        // drawables as in the other book holders.
        Glide.with(getContext()).load(ServerHost.rewrite(data.getBookCover()))
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_load_error).into(cover);
    }

    @Override
    public void onItemSelected(int position) {
    }
}
