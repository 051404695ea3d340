/*
 * Swaps in this package's BaseViewHolder and reads the binder back from its itemHolder field. That
 * holder's constructor calls initViews on the binder right after createView has inflated the view.
 * The two overrides must change together.
 */
package zsjh.wj.novel.ui.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.novel.ui.adapter.ItemBinder;

/**
 * BaseRecyclerAdapter whose rows keep their ItemBinders in this package's
 * BaseViewHolder (field itemHolder).
 */
public abstract class BaseSimpleAdapter<T> extends BaseRecyclerAdapter<T> {

    @Override
    protected RecyclerView.ViewHolder newHolder(View view, ItemBinder<T> binder) {
        return new BaseViewHolder<>(view, binder);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ItemBinder<T> binderOf(RecyclerView.ViewHolder holder) {
        return ((BaseViewHolder<T>) holder).itemHolder;
    }
}
