/*
 * Binds one entry of a book list into a row with cover, title, intro, author and a follower count.
 * Entries flagged as ads are treated differently from regular books. An ad's cover is loaded as
 * given and its count gets a recommendation label. A regular book's cover goes through
 * ServerHost.url and its count gets a following label. Title, intro and author are set the same
 * way for both.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class CommentListHolder extends BaseItemHolder<BookCommListBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView introView;
    private TextView authorView;
    private TextView followerView;

    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.stsub_cover);
        titleView = (TextView) findView(R.id.ctsub_title);
        introView = (TextView) findView(R.id.ctsub_intro);
        authorView = (TextView) findView(R.id.ctsub_author);
        followerView = (TextView) findView(R.id.ctsub_fellower);
    }

    @Override
    public void bindData(BookCommListBean value, int pos) {
        // An ad's cover is loaded directly, while a regular book's cover path is expanded by
        // ServerHost.url.
        if(value.isAD()){
            Glide.with(getContext())
                    .load(value.getCover())
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(coverView);
            // The count is joined to a fixed suffix. For example, a count of 120 gives "120"
            // followed by the recommendation label.
            followerView.setText(value.getLatelyFollower()+"人推荐");
        }else{
            Glide.with(getContext())
                    .load(ServerHost.url(value.getCover()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(coverView);
            // This uses the same pattern as the ad branch but with the following label, so 120
            // gives "120" followed by that label.
            followerView.setText(value.getLatelyFollower()+"人在追");
        }
        titleView.setText(value.getTitle());
        introView.setText(value.getShortIntro());
        authorView.setText(value.getAuthor());

    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_ctsub_content;
    }
}
