/*
 * Renders a text tag chip with an unselected and a selected look. bindData sets the text and
 * always applies the unselected colors and background. A caller can then call setSelectedStyle to
 * switch the chip to white text on the selected background.
 */
package app.novel.ui.adapter.holder;

import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

public class LikeTagHolder2 extends BaseItemHolder<String> {
    private TextView titleView;

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.tag_title);
    }

    @Override
    public void bindData(String t, int pos) {
        // Every bind resets to the unselected look so a reused chip does not stay highlighted.
        titleView.setText(t);
        titleView.setTextColor(getContext().getResources().getColor(R.color.like_book_title));
        titleView.setBackground(getContext().getResources()
                .getDrawable(R.drawable.bg_like_tag_tv_unselected));
    }

    @Override
    public void onItemSelected(int pos) {
    }

    /**
     * Must run after bindData, since bindData overwrites the color and background set here.
     */
    public void setSelectedStyle(){
        titleView.setTextColor(getContext().getResources().getColor(R.color.white));
        titleView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_like_tag_tv));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_like_tag;
    }
}
