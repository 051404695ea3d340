/*
 * Binds a bookstore book into a grid cell of cover, title and author. initViews caches the views
 * once. bindData then loads the cover from the server and sets the two text fields for each item.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookstoreBooksBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class BookstoreGridHolder extends BaseItemHolder<BookstoreBooksBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;

    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.item_cover);
        titleView = (TextView) findView(R.id.item_title);
        authorView = (TextView) findView(R.id.item_author);
    }

    @Override
    public void bindData(BookstoreBooksBean value, int pos) {
        // The cover path goes through ServerHost.url. A loading drawable shows first and an error
        // drawable replaces it on failure, with fitCenter scaling.
        Glide.with(getContext())
                .load(ServerHost.url(value.getCover()))
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_load_error)
                .fitCenter()
                .into(coverView);
        // The title comes from getBooktitle on this bean, not from getTitle.
        titleView.setText(value.getBooktitle());
        authorView.setText(value.getAuthor());
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bsman_gride;
    }
}
