/*
 * Binds a search-result book into a row with a cover, title and a one-line brief built from a
 * string resource. The id item_rank_sub_cover is looked up inside this holder's own
 * item_search_book layout.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.packages.SearchBookPackage;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class SearchBookBriefHolder extends BaseItemHolder<SearchBookPackage.BooksBean> {
    private ImageView cover;
    private TextView name;
    private TextView brief;

    @Override
    public void initViews() {
        cover = (ImageView) findViewById(R.id.item_rank_sub_cover);
        name = (TextView) findViewById(R.id.search_book_tv_name);
        brief = (TextView) findViewById(R.id.search_book_tv_brief);
    }

    @Override
    public void bindData(SearchBookPackage.BooksBean bean, int position) {
        Glide.with(getContext())
                .load(ServerHost.url(bean.getCover()))
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_load_error)
                .into(cover);
        name.setText(bean.getTitle());
        // The three values fill the nb_search_book_brief placeholders in this order: follower
        // count, retention ratio, then author. The resource's placeholders must match this order
        // and these value types.
        brief.setText(getContext().getString(R.string.nb_search_book_brief
                , bean.getLatelyFollower(), bean.getRetentionRatio(), bean.getAuthor()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_search_book;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
