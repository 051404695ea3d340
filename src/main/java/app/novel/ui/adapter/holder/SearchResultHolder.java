/*
 * Binds a BookCommListBean into the shared item_search_result row with a cover, title, author and
 * short intro. Its binding matches BookCommentHolder's, which uses the same bean type and layout.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class SearchResultHolder extends BaseItemHolder<BookCommListBean> {
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView intro;
    @Override
    public void initViews() {
        cover=(ImageView)findViewById(R.id.item_search_cover);
        title=(TextView)findViewById(R.id.item_search_title);
        author=(TextView)findViewById(R.id.item_search_author);
        intro=(TextView)findViewById(R.id.item_search_content);
    }

    @Override
    public void bindData(BookCommListBean bean, int position) {
        // ServerHost.url resolves the cover, and the image is center-cropped. The loading drawable
        // shows during the fetch and the error drawable if it fails.
        Glide.with(getContext())
                .load( ServerHost.url(bean.getCover()))
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_load_error)
                .centerCrop()
                .into(cover);
        title.setText(bean.getTitle());
        author.setText(bean.getAuthor());
        intro.setText(bean.getShortIntro());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_search_result;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
