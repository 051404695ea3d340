/*
 * Binds a bookstore book into a list row with cover, title, short intro and author. initViews
 * looks up the four views once, and bindData fills them per item. The cover is fetched from the
 * server address built by ServerHost.url.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class BookstoreListHolder extends BaseItemHolder<BookstoreBooksBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView introView;
    private TextView authorView;

    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.item_man_list2_cover);
        titleView = (TextView) findView(R.id.item_man_list2_title);
        introView = (TextView) findView(R.id.item_man_list2_intro);
        authorView = (TextView) findView(R.id.item_man_list2_author);
    }

    @Override
    public void bindData(BookstoreBooksBean value, int pos) {
        // Unlike the grid holder, no scaling transform is requested, so the cover is fitted
        // according to the library's handling of the view's scale type. Loading and error
        // drawables still apply.
        Glide.with(getContext())
                .load(ServerHost.url(value.getCover()))
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_load_error)
                .into(coverView);
        titleView.setText(value.getBooktitle());
        // The short intro is set as given, and how it is clipped is left to the row layout.
        introView.setText(value.getShortIntro());
        authorView.setText(value.getAuthor());
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookstore_list2;
    }

}
