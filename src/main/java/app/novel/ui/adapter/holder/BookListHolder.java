/*
 * Binds a BookListBean into a book-list row with a cover, title, description, book count and
 * collector count. bindData writes to the views found in initViews, so initViews must run first on
 * each holder.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class BookListHolder extends BaseItemHolder<BookListBean> {

    private ImageView cover;
    private TextView title;
    private TextView intro;
    private TextView bookCount;
    private TextView collectCount;

    @Override
    public void initViews() {
        cover = (ImageView) findViewById(R.id.like_cover);
        title = (TextView) findViewById(R.id.like_title);
        intro = (TextView) findViewById(R.id.like_intro);
        bookCount = (TextView) findViewById(R.id.like_book_count);
        collectCount = (TextView) findViewById(R.id.like_collect_number);
    }

    @Override
    public void bindData(BookListBean bean, int position) {
        // ServerHost.url resolves the cover path, and the image is center-cropped, with the
        // loading drawable while fetching and the error drawable on failure.
        Glide.with(getContext())
                .load(ServerHost.url(bean.getCover()))
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_load_error)
                .centerCrop()
                .into(cover);
        title.setText(bean.getTitle());
        intro.setText(bean.getDesc());
        // Both counts are wrapped in fixed Chinese text: a book count of 12 shows as 共12本书, and 30
        // collectors show as 30人收藏.
        bookCount.setText("共" + bean.getBookCount() + "本书");
        collectCount.setText(bean.getCollectorCount() + "人收藏");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_booklike;
    }

    @Override
    public void onItemSelected(int position) {
    }
}
