/*
 * Shows one page-theme Drawable as a swatch; bindData resets the frame and markSelected draws it.
 */
package zsjh.wj.novel.ui.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.adapter.BaseItemHolder;

/**
 * A page-theme swatch of the reader settings; markSelected frames the chosen one.
 */
public class PageModeHolder extends BaseItemHolder<Drawable> {
    private ImageView image;

    @Override
    protected int getLayoutId() {
        return R.layout.item_zsjh_page_mode;
    }

    @Override
    public void initViews() {
        image = findView(R.id.zsjh_page_mode_iv);
    }

    @Override
    public void bindData(Drawable data, int position) {
        image.setImageDrawable(data);
        // Clearing the background here drops the frame from a reused swatch, so markSelected must
        // come after bindData for its frame to stay.
        image.setBackgroundColor(Color.TRANSPARENT);
    }

    public void markSelected() {
        image.setBackgroundColor(0xFF1E88E5);
    }

    @Override
    public void onItemSelected(int position) {
    }
}
