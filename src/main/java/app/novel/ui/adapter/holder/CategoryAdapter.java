/*
 * Lists chapter items and highlights one selected row. Binding is delegated to CategoryHolder
 * through the base list adapter. getView adds the selected style on top of the normal binding.
 * Calling setSelectedPosition moves the highlight and redraws the list.
 */
package app.novel.ui.adapter.holder;

import android.view.View;
import android.view.ViewGroup;

import app.novel.ui.adapter.ItemBinder;
import zsjh.wj.novel.ui.base.BaseListAdapter;
import zsjh.wj.novel.widget.page.ChapterItem;

public class CategoryAdapter extends BaseListAdapter<ChapterItem> {

    /**
     * Starts at 0, so the first chapter is highlighted until a position is set.
     */
    private int selectedPosition = 0;

    @Override
    protected ItemBinder<ChapterItem> createViewHolder(int viewType) {
        return new CategoryHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call binds the row first, which resets its style. Only the selected row then
        // needs the extra styling step.
        convertView = super.getView(position, convertView, parent);
        // Expects the row's holder to be stored as the view's tag.
        CategoryHolder holder = (CategoryHolder) convertView.getTag();
        if (position == selectedPosition) {
            holder.setSelectedStyle();
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is redrawn, so the previously highlighted row goes back to the default style
        // through bindData.
        notifyDataSetChanged();
    }
}
