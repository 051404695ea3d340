/*
 * Renders one chapter row in a table of contents, with a title and an icon telling loaded from
 * unloaded chapters. bindData picks the icon and always resets the row to its unselected look.
 * setSelectedStyle is applied afterwards by the adapter for the current chapter. A chapter counts
 * as loaded if it has no link, or if ChapterCacheUtils reports it cached for its book id and
 * title.
 */
package app.novel.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;
import zsjh.wj.novel.utils.ChapterCacheUtils;
import zsjh.wj.novel.widget.page.ChapterItem;

public class CategoryHolder extends BaseItemHolder<ChapterItem> {

    private TextView chapterView;

    @Override
    public void initViews() {
        chapterView = (TextView) findView(R.id.category_tv_chapter);
    }

    @Override
    public void bindData(ChapterItem value, int pos) {
        // Chapters without a link or already cached get the "loaded" icon
        Drawable drawable;
        if (value.getLink() == null) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.selector_category_load);
        } else if (value.getBookId() != null && ChapterCacheUtils.isCached(value.getBookId(), value.getTitle())) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.selector_category_load);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.selector_category_unload);
        }
        // Reset here because rows are reused. Otherwise a row that was once the selected chapter
        // would keep its highlight.
        chapterView.setSelected(false);
        chapterView.setTextColor(ContextCompat.getColor(getContext(), R.color.nb_text_default));
        // The icon is drawn on the left of the text, at its intrinsic size.
        chapterView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        chapterView.setText(value.getTitle());
    }

    @Override
    public void onItemSelected(int pos) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_category;
    }

    /**
     * Must be called after bindData, since bindData undoes both the color and the selected state.
     */
    public void setSelectedStyle(){
        chapterView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
        chapterView.setSelected(true);
    }
}
