/*
 * Adapts the same ItemHolder row store to a RecyclerView. onCreateViewHolder wraps the view from
 * onCreateRow in a plain RowHolder, and onBindViewHolder looks up the row's holder and passes it
 * with the view to onBindRow. The adapter remembers the RecyclerView it is attached to, so a row's
 * current view can be found by position. It also offers the ListView-style getCount and getItem
 * for callers of HolderStore.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the RecyclerView adapters whose rows are {@link ItemHolder}s (entity, state). Subclasses create a row
 * view in {@link #onCreateRow} and fill it in {@link #onBindRow}; the row store is {@link HolderStore}.
 */
public abstract class HolderRecyclerAdapter extends RecyclerView.Adapter<HolderRecyclerAdapter.RowHolder>
        implements HolderStore {

    /**
     * A bare holder: subclasses find their child views again in onBindRow instead of caching them
     * here.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }

    protected Context context;
    protected LayoutInflater inflater;
    private final ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();
    private final List<ItemActionListener> listeners = new ArrayList<ItemActionListener>();
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; getItemView reads it.
     */
    private RecyclerView recyclerView;

    public HolderRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unless a subclass overrides getItemViewType, viewType is always 0.
     */
    protected abstract View onCreateRow(ViewGroup parent, int viewType);

    protected abstract void onBindRow(View view, ItemHolder item, int position);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(onCreateRow(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The position comes from the RecyclerView and must lie within the item list.
        ItemHolder item = items.get(position);
        onBindRow(holder.itemView, item, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so the adapter does not keep a detached RecyclerView and getItemView answers
        // null.
        this.recyclerView = null;
    }

    /**
     * The row view now showing the item at this position, or null when it is off screen.
     */
    public View getItemView(int position) {
        if (recyclerView == null) {
            return null;
        }
        // The result is also null when the holder for this position has not been laid out yet.
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
        return vh == null ? null : vh.itemView;
    }

    /**
     * Same value as getItemCount, kept for callers that use the ListView-style name.
     */
    public int getCount() {
        return items.size();
    }

    public ArrayList<ItemHolder> getItems() {
        return items;
    }

    public List<ItemActionListener> getActionListeners() {
        return listeners;
    }

    public ItemHolder getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the same holder as getItem.
     */
    public ItemHolder getItemWrapper(int position) {
        return items.get(position);
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
