/*
 * Shows plain strings through SelectableStringHolder and highlights one row, which is position 0
 * until it changes. Clicking a row or calling selectPosition records that index and calls
 * notifyDataSetChanged. Each bind applies the selected style only when the bound position matches.
 */
package app.novel.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.novel.ui.adapter.holder.SelectableStringHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class SelectableStringAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Starts at 0, so the first string shows as selected before any click.
     */
    private int selectedPosition = 0;

    @Override
    protected ItemBinder<String> createViewHolder(int viewType) {
        return new SelectableStringHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);

        SelectableStringHolder item = (SelectableStringHolder) ((BaseViewHolder) holder).item;

        if (position == selectedPosition){
            item.setSelectedStyle();
        }
    }

    public void selectPosition(int position){
        updateSelection(position);
    }

    private void updateSelection(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void onItemClick(View view,int position) {
        super.onItemClick(view,position);
        updateSelection(position);
    }
}
