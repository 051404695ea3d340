package zsjh.wj.novel.ui.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.novel.ui.adapter.ItemBinder;

/**
 * RecyclerView holder that keeps the ItemBinder of its row as itemHolder.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public ItemBinder<T> itemHolder;

    public BaseViewHolder(View itemView, ItemBinder<T> itemHolder) {
        super(itemView);
        this.itemHolder = itemHolder;
        itemHolder.initViews();
    }
}
