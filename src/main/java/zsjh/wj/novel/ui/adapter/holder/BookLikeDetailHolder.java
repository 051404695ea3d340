/*
 * Binds one book of a book list to a row. initViews looks up four views once, and bindData fills
 * them from a BookLikeDetialBean each time the row is shown.
 */
package zsjh.wj.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookLikeDetialBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

/**
 * A book inside a book list: cover, title, intro and the list author's comment.
 */
public class BookLikeDetailHolder extends BaseItemHolder<BookLikeDetialBean> {
    private ImageView cover;
    private TextView title;
    private TextView intro;
    private TextView comment;

    @Override
    protected int getLayoutId() {
        return R.layout.item_zsjh_book_like_detail;
    }

    @Override
    public void initViews() {
        // These fields are written only here, so initViews has to run before any bindData call.
        cover = findView(R.id.zsjh_like_detail_cover);
        title = findView(R.id.zsjh_like_detail_title);
        intro = findView(R.id.zsjh_like_detail_intro);
        comment = findView(R.id.zsjh_like_detail_comment);
    }

    @Override
    public void bindData(BookLikeDetialBean data, int position) {
        // The cover address passes through ServerHost.rewrite before Glide loads it. The loading
        // drawable shows meanwhile, and the error drawable shows if the load fails.
        Glide.with(getContext()).load(ServerHost.rewrite(data.getBookCover()))
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_load_error).into(cover);
        title.setText(data.getBookTItle());
        intro.setText(data.getBookLongintro());
        comment.setText(data.getComment());
    }

    @Override
    public void onItemSelected(int position) {
    }
}
