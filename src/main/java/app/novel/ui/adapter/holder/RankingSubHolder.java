/*
 * Binds a RankingCommBean into a ranking-category row with a picture, a title and up to three book
 * names. A missing picture falls back to the loading drawable itself, so ServerHost.url is only
 * called with a non-empty path.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.RankingCommBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class RankingSubHolder extends BaseItemHolder<RankingCommBean> {
    private ImageView cover;
    private TextView title;
    private TextView firstBook;
    private TextView secondBook;
    private TextView thirdBook;
    @Override
    public void initViews() {
       cover=(ImageView)findViewById(R.id.item_rank_sub_cover);
       title=(TextView)findViewById(R.id.item_rank_sub_title);
        firstBook=(TextView)findViewById(R.id.item_rank_sub_boo1);
        secondBook=(TextView)findViewById(R.id.item_rank_sub_boo2);
        thirdBook=(TextView)findViewById(R.id.item_rank_sub_boo3);
    }

    @Override
    public void bindData(RankingCommBean bean, int position) {
        // Null and empty pictures both load the bundled loading drawable as the image. This also
        // replaces any cover left from an earlier bind of this holder.
        if(bean.getPicture()==null||bean.getPicture().equals("")||bean.getPicture().isEmpty()){
            Glide.with(getContext())
                    .load(R.drawable.ic_book_loading)
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .into(cover);
        }else{
            // Any other picture is resolved through ServerHost.url, with the loading drawable
            // while fetching and the error drawable on failure.
            Glide.with(getContext())
                    .load( ServerHost.url(bean.getPicture()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .into(cover);
        }
        title.setText(bean.getTitle());
        // The three book lines show the first three names, and names past index
        // 2 are ignored. A line with no name is cleared.
        String[] books=bean.getBooks();
        firstBook.setText(books!=null&&books.length>0?books[0]:"");
        secondBook.setText(books!=null&&books.length>1?books[1]:"");
        thirdBook.setText(books!=null&&books.length>2?books[2]:"");

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_ranking_sub;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
