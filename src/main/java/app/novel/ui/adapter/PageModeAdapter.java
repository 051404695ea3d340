/*
 * Shows a row of page-mode drawables and marks one of them as selected. The selected index is
 * first set from a PageTheme's ordinal through setPageMode, changes on each click, and is applied
 * while binding, so the items must be in the enum's declaration order.
 */
package app.novel.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import zsjh.wj.novel.ui.adapter.holder.PageModeHolder;
import zsjh.wj.novel.ui.base.adapter.BaseSimpleAdapter;
import zsjh.wj.novel.ui.base.adapter.BaseViewHolder;
import zsjh.wj.novel.widget.page.PageTheme;

public class PageModeAdapter extends BaseSimpleAdapter<Drawable> {
    private int pageMode;

    @Override
    protected ItemBinder<Drawable> createViewHolder(int viewType) {
        return new PageModeHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PageModeHolder imageHolder = (PageModeHolder) ((BaseViewHolder) holder).itemHolder;

        // Only the item whose position equals the stored index is marked; for example, after
        // setPageMode with a constant of ordinal 2, the third item is marked.
        if (pageMode == position)
            //设置选中
            imageHolder.markSelected();
    }

    /**
     * 设置需要选中的 Mode
     *
     * @param pageMode
     */
    public void setPageMode(PageTheme pageMode) {
        this.pageMode = pageMode.ordinal();
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // Storing the clicked position and then rebinding every item moves the mark from the old
        // item to the clicked one.
        pageMode = position;
        this.notifyDataSetChanged();
    }
}
