package app.novel.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A ViewHolder that keeps the ItemBinder of its item view.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public ItemBinder<T> item;

    public BaseViewHolder(View itemView, ItemBinder<T> item) {
        super(itemView);
        this.item = item;
        // Views are looked up once, when the holder is created, not on every bind.
        item.initViews();
    }
}
