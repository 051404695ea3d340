/*
 * Binds one bookshelf entry into a grid cell showing cover, title, author and two status icons.
 * initViews looks up the child views once, and bindData fills them for each entry it is handed. A
 * local book gets a fixed file icon as its cover, while a remote book's cover is loaded from the
 * server. The update and top icons are shown or hidden from the book's flags on every bind.
 */
package app.novel.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class BookshelfGridHolder extends BaseItemHolder<CollBookBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private ImageView updateBadge;
    private ImageView topIcon;

    /**
     * Runs before bindData, which relies on these fields being set.
     */
    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.item_bookself_cover);
        updateBadge = (ImageView) findView(R.id.item_bookself_red);
        titleView = (TextView) findView(R.id.item_bs_gride_title);
        authorView = (TextView) findView(R.id.item_bs_gride_author);
        topIcon = (ImageView) findView(R.id.item_bs_to_top);
    }

    @Override
    public void bindData(CollBookBean value, int pos) {
        // Local books have no server cover, so a bundled drawable stands in for it.
        if (value.isLocal()) {
            Glide.with(getContext())
                    .load(R.drawable.ic_local_file)
                    .fitCenter()
                    .into(coverView);
        } else {
            // The cover path is turned into a full address by ServerHost.url. The loading drawable
            // shows until the image arrives, and the error drawable shows if the load fails.
            Glide.with(getContext())
                    .load(ServerHost.url(value.getCover()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .fitCenter()
                    .into(coverView);
        }

        titleView.setText(value.getTitle());
        authorView.setText(value.getAuthor());
        // Both branches set visibility because cells are reused. Without the else, a badge shown
        // for an earlier book would stay on this one.
        if (value.isUpdate()) {
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            updateBadge.setVisibility(View.GONE);
        }

        // The same reuse rule applies to the top icon.
        if (value.getIsTop()) {
            topIcon.setVisibility(View.VISIBLE);
        } else {
            topIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookself_gride;
    }
}
