/*
 * Binds a SearchBookBean into a search-result row with a cover, title, author and intro. A cover
 * with no path shows the bundled loading drawable instead of a network image, and any other cover
 * loads through ServerHost.url.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.SearchBookBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class SearchBookHolder extends BaseItemHolder<SearchBookBean> {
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
    public void bindData(SearchBookBean bean, int position) {
        // Checking for null first keeps equals from being called on null. An empty string is
        // treated like a missing cover instead of being turned into an address by ServerHost.url.
        if(bean.getCover()==null||bean.getCover().equals("")){
            Glide.with(getContext())
                    .load(R.drawable.ic_book_loading)
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(cover);
        }else{
            Glide.with(getContext())
                    .load( ServerHost.url(bean.getCover()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(cover);
        }

        // The text fields are set right after the image request, and Glide finishes loading the
        // image later.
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
