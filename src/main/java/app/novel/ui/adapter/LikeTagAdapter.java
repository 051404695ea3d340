/*
 * Shows LikeTagBean items with LikeTagHolder and marks one row as selected, starting with position
 * 0. A click or selectPosition stores the new position and rebinds all rows, and onBindViewHolder
 * then applies the selected style to the row at that position.
 */
package app.novel.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import zsjh.wj.novel.model.bean.LikeTagBean;
import app.novel.ui.adapter.holder.LikeTagHolder;

public class LikeTagAdapter extends BaseListAdapter<LikeTagBean> {

    /**
     * Index of the highlighted row; it is not range-checked, so a value past the end highlights no
     * row.
     */
    private int selectedPosition = 0;

    @Override
    protected ItemBinder<LikeTagBean> createViewHolder(int viewType) {
        return new LikeTagHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);

        LikeTagHolder item = (LikeTagHolder) ((BaseViewHolder) holder).item;
        if (position == selectedPosition){
            item.setSelectedStyle();
        }
    }

    public void selectPosition(int position){
        updateSelection(position);
    }

    @Override
    protected void onItemClick(View v, int position) {
        super.onItemClick(v, position);
        updateSelection(position);
    }

    /**
     * Replaces the current items instead of appending to them as the base addItems does.
     */
    @Override
    public void addItems(List<LikeTagBean> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private void updateSelection(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
