/*
 * Binds one bookshelf entry into a list row with cover, title, latest chapter and an update badge.
 * initViews caches the child views, and bindData fills them for each book. Local books use a
 * bundled file icon as their cover. Remote books load their cover from the server with loading and
 * error drawables.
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

public class BookshelfListHolder extends BaseItemHolder<CollBookBean> {

    private ImageView coverView;
    private TextView titleView;
    private TextView lastChapterView;
    private ImageView updateBadge;

    @Override
    public void initViews() {
        coverView = (ImageView) findView(R.id.item_bookshelf_cover_list);
        updateBadge = (ImageView) findView(R.id.item_bookself_red);
        titleView = (TextView) findView(R.id.item_bookshelf_list_title);
        lastChapterView = (TextView) findView(R.id.item_bookshelf_list_lastchapter);
    }

    @Override
    public void bindData(CollBookBean value, int pos) {
        // A local file has no server cover, so a fixed drawable is shown instead of starting a
        // network load.
        if (value.isLocal()) {
            Glide.with(getContext())
                    .load(R.drawable.ic_local_file)
                    .fitCenter()
                    .into(coverView);
        } else {
            // ServerHost.url expands the stored cover path. The placeholder and error drawables
            // cover the loading and failure cases.
            Glide.with(getContext())
                    .load(ServerHost.url(value.getCover()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .fitCenter()
                    .into(coverView);
        }

        titleView.setText(value.getTitle());
        // The fixed label is joined to the chapter by string concatenation, so a null latest
        // chapter shows as the text "null" after the label.
        lastChapterView.setText("最新："+value.getLastChapter());

        // Visibility is set on both paths so a reused row does not keep a previous book's badge.
        if (value.isUpdate()) {
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            updateBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_bookshelf_list;
    }
}
