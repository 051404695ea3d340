/*
 * Binds a BookCommListBean into a ranking row with a cover, title, author, intro and a follower
 * number. Ad entries and ordinary books differ in two ways: how the cover address is built and
 * which wording follows the number.
 */
package app.novel.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class RankingHolder extends BaseItemHolder<BookCommListBean> {
    private ImageView cover;
    private TextView title;
    private TextView author;
    private TextView intro;
    private TextView number;
    @Override
    public void initViews() {
        cover=(ImageView)findViewById(R.id.item_ranking_cover);
        title=(TextView)findViewById(R.id.item_ranking_title);
        author=(TextView)findViewById(R.id.item_ranking_author);
        intro=(TextView)findViewById(R.id.item_ranking_intro);
        number=(TextView)findViewById(R.id.item_ranking_number);
    }

    @Override
    public void bindData(BookCommListBean bean, int position) {
        // An ad's cover is loaded as given, without ServerHost.url, and its number reads as
        // recommendations, so 120 shows as 120人推荐. An ordinary book with 120 shows as 120人在追.
        if(bean.isAD()){
            Glide.with(getContext())
                    .load( bean.getCover())
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(cover);
            number.setText(bean.getLatelyFollower()+"人推荐");
        }else{
            Glide.with(getContext())
                    .load( ServerHost.url(bean.getCover()))
                    .placeholder(R.drawable.ic_book_loading)
                    .error(R.drawable.ic_load_error)
                    .centerCrop()
                    .into(cover);
            number.setText(bean.getLatelyFollower()+"人在追");
        }

        // The title, author and intro are set the same way for ads and for ordinary books.
        title.setText(bean.getTitle());
        author.setText(bean.getAuthor());
        intro.setText(bean.getShortIntro());


    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_ranking;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
