/*
 * Binds a recommended book into a small cell showing cover, title and author. initViews caches the
 * three views. bindData loads the cover from the server address built by ServerHost.url and sets
 * the text fields.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookListBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class RecommendHolder extends BaseItemHolder<BookListBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;

    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.item_detial_recomment_cover);
        authorView = (TextView) findView(R.id.item_detial_recomment_author);
        titleView = (TextView) findView(R.id.item_detial_recomment_title);
    }

    @Override
    public void bindData(BookListBean value, int pos) {
        // No placeholder or error drawable is set here, unlike the other cover loads in these
        // holders. The view shows only what Glide delivers for the request.
        Glide.with(getContext())
                .load(ServerHost.url(value.getCover()))
                .into(coverView);
        // Title and author are set directly from the bound bean on every bind.
        titleView.setText(value.getTitle());
        authorView.setText(value.getAuthor());
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_detial_recomment;
    }
}
