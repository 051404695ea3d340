/*
 * Shows GuideTagBean items as colored tag labels. GuideTagHolder inflates item_guide2_tag and
 * finds its text view once in initViews. On each bind it sets the tag text, then picks the text
 * color and background from the tag id and the checked flag. Ids 0, 1 and 2 each have their own
 * pair of checked and unchecked drawables, and a checked tag with one of those ids gets white
 * text.
 */
package app.novel.ui.adapter;

import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.GuideTagBean;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class GuideTagAdapter extends BaseRecyclerAdapter<GuideTagBean>{

    @Override
    protected ItemBinder<GuideTagBean> createViewHolder(int viewType) {
        return new GuideTagHolder();
    }

    /**
     * Binder used for every row; the text view is looked up once and reused on each rebind.
     */
    class GuideTagHolder extends BaseItemHolder<GuideTagBean> {
        private TextView tagView;

        @Override
        protected int getLayoutId() {
            return R.layout.item_guide2_tag;
        }

        @Override
        public void initViews() {
            tagView = (TextView) findViewById(R.id.guide2_tag);
        }

        @Override
        public void bindData(GuideTagBean item,int position) {
            // Ids other than 0, 1 and 2 only get their text set, so a recycled view keeps the
            // colors of the tag it showed before.
            tagView.setText(item.getTag());
            // Example: tagId 1 with isChecked true gives white text on shape_guide_tag_red_select;
            // unchecked, it gives selector_guide2_tv_red text on shape_guide_tag_red.
            if (item.getTagId()==0){
                if (item.isChecked()){
                    tagView.setTextColor(getContext().getResources().getColor(R.color.white));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_blue_select));
                }else {
                    tagView.setTextColor(getContext().getResources().getColor(R.color.guide_blue_tag));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_blue));
                }
            }
            if (item.getTagId()==1){
                if (item.isChecked()){
                    tagView.setTextColor(getContext().getResources().getColor(R.color.white));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_red_select));
                }else {
                    tagView.setTextColor(getContext().getResources().getColor(R.color.selector_guide2_tv_red));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_red));
                }
            }
            if (item.getTagId()==2){
                if (item.isChecked()){
                    tagView.setTextColor(getContext().getResources().getColor(R.color.white));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_green_select));
                }else {
                    tagView.setTextColor(getContext().getResources().getColor(R.color.guide_green_tag));
                    tagView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_guide_tag_green));
                }
            }
        }

        @Override
        public void onItemSelected(int position) {

        }
    }
}
