/*
 * Keeps the rows' data in one list and builds each row by asking the subclass for an ItemBinder
 * per view type, inflating its view and wrapping both in a holder. newHolder and binderOf form a
 * matched pair: binderOf casts to the holder type that newHolder made, so a subclass that changes
 * the holder must override both. Binding hands the item and its position to the binder and wires
 * the row click.
 */
package zsjh.wj.novel.ui.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.novel.ui.adapter.BaseViewHolder;
import app.novel.ui.adapter.ItemBinder;

/**
 * RecyclerView adapter over a list; rows are bound by ItemBinders kept in
 * app.novel.ui.adapter.BaseViewHolder (field item).
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<T> items = new ArrayList<>();
    protected OnItemClickListener onItemClickListener;

    protected abstract ItemBinder<T> createViewHolder(int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemBinder<T> binder = createViewHolder(viewType);
        return newHolder(binder.createView(parent), binder);
    }

    /** The holder that keeps a row's binder; BaseSimpleAdapter uses this package's BaseViewHolder. */
    protected RecyclerView.ViewHolder newHolder(View view, ItemBinder<T> binder) {
        return new BaseViewHolder<>(view, binder);
    }

    @SuppressWarnings("unchecked")
    protected ItemBinder<T> binderOf(RecyclerView.ViewHolder holder) {
        // Throws ClassCastException if newHolder was overridden to return another holder type and
        // this method was not.
        return ((BaseViewHolder<T>) holder).item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemBinder<T> binder = binderOf(holder);
        binder.bindData(getItem(position), position);
        // A fresh click listener is set on every bind. It reads onItemClickListener only when
        // clicked, so a listener registered after binding still applies. It calls the registered
        // listener first, then the subclass hook.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
                onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected void onItemClick(View view, int position) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list just empties the adapter; both this and addItems redraw every row with
     * notifyDataSetChanged.
     */
    public void refreshItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
