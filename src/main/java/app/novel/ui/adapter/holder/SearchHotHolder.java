/*
 * Binds a hot search word into a ranked row. The first three positions each get their own image
 * and no number. Later rows show the layout's default image and their rank counted from 1.
 */
package app.novel.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.SearchHotBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class SearchHotHolder extends BaseItemHolder<SearchHotBean> {
    private ImageView cover;
    private TextView title;
    private TextView number;
    private Drawable defaultCover;
    @Override
    public void initViews() {
        cover=(ImageView)findViewById(R.id.item_search_hot_img);
        // The layout's own drawable is saved before any bind. Rows past the top three can then
        // restore it after a reused holder showed a top-three image.
        defaultCover=cover.getDrawable();
        title=(TextView)findViewById(R.id.item_search_book_hot_title);
        number=(TextView)findViewById(R.id.item_search_hot_number);
        number.setVisibility(View.GONE);

    }

    @Override
    public void bindData(SearchHotBean bean, int position) {
        if(position==0){
            cover.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_searchbook_hot1));
            number.setVisibility(View.GONE);
        }else if(position==1){
            cover.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_searchbook_hot2));
            number.setVisibility(View.GONE);
        }else if(position==2){
            cover.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_searchbook_hot3));
            number.setVisibility(View.GONE);
        }else{
            // The rank is the position plus one, so position 3 shows 4. The number is visible only
            // in this branch and is hidden for the top three.
            cover.setImageDrawable(defaultCover);
            number.setVisibility(View.VISIBLE);
            number.setText((position+1)+"");
        }
        title.setText(bean.getWord());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_searchbook_hot;
    }

    @Override
    public void onItemSelected(int position) {

    }
}
