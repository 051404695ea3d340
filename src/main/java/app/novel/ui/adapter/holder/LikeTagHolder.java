/*
 * Binds a LikeTagBean's name into a tag view and offers two styles. bindData always applies the
 * unselected color and background, and setSelectedStyle applies the selected ones.
 */
package app.novel.ui.adapter.holder;

import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.LikeTagBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class LikeTagHolder extends BaseItemHolder<LikeTagBean> {
    private TextView title;
    @Override
    public void initViews() {
        title=(TextView)findViewById(R.id.tag_title);

    }

    @Override
    public void bindData(LikeTagBean bean, int position) {
        title.setText(bean.getName());
        title.setTextColor(getContext().getResources().getColor(R.color.like_book_title));
        title.setBackground(getContext().getResources().getDrawable(R.drawable.bg_like_tag_tv_unselected));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_like_tag;
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Call this after bindData for the same item, because every bind resets the tag to the
     * unselected style and would undo it.
     */
    public void setSelectedStyle(){
        title.setTextColor(getContext().getResources().getColor(R.color.white));
        title.setBackground(getContext().getResources().getDrawable(R.drawable.bg_like_tag_tv));

    }
}
