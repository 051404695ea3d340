/*
 * List adapter for ChapterItem rows built by CategoryHolder that highlights one position,
 * initially 0; selectPosition stores it and calls notifyDataSetChanged so getView restyles the
 * rows.
 */
package app.novel.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.novel.ui.adapter.holder.CategoryHolder;
import zsjh.wj.novel.ui.base.BaseListViewAdapter;
import zsjh.wj.novel.widget.page.ChapterItem;

public class PageAdapter extends BaseListViewAdapter<ChapterItem>{

    private int selectedPosition = 0;

    @Override
    protected ItemBinder<ChapterItem> createViewHolder(int viewType) {
        return new CategoryHolder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The cast requires the row view's tag to be a CategoryHolder.
        CategoryHolder item = (CategoryHolder)view.getTag();

        if (position == selectedPosition)     {
            item.setSelectedStyle();
        }
        return view;
    }

    public void selectPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
