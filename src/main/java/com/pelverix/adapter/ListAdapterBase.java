package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters whose rows are (data, state) pairs: each row is an {@link ItemHolder}, an AdapterItem
 * that also keeps the row's state listener. Subclasses bind a row in {@link #getView}.
 */
public abstract class ListAdapterBase<D, S> extends BaseAdapter {

    /**
     * One row: its data, its state and the listener told when the user changes the state in the row.
     */
    public static class ItemHolder<D, S> extends AdapterItem<D, S> {

        private OnAdapterItemStateChangeListener<D, S> listener;

        public ItemHolder(D data, S state) {
            super(data, state);
        }

        public OnAdapterItemStateChangeListener<D, S> getListener() {
            return listener;
        }

        public void setListener(OnAdapterItemStateChangeListener<D, S> listener) {
            this.listener = listener;
        }
    }

    protected Context context;
    protected LayoutInflater inflater;
    private final List<AdapterItem<D, S>> items = new ArrayList<AdapterItem<D, S>>();

    public ListAdapterBase(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void addItem(D data, S state) {
        items.add(new ItemHolder<D, S>(data, state));
    }

    public void addItem(D data, S state, OnAdapterItemStateChangeListener<D, S> listener) {
        ItemHolder<D, S> h = new ItemHolder<D, S>(data, state);
        h.setListener(listener);
        items.add(h);
    }

    public void addItem(int index, D data, S state) {
        items.add(index, new ItemHolder<D, S>(data, state));
    }

    public ItemHolder<D, S> removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return (ItemHolder<D, S>) items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    public List<AdapterItem<D, S>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<D, S> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tells the row's listener that the user changed its state.
     */
    protected void notifyStateChanged(int position, View view, int... params) {
        AdapterItem<D, S> item = getItem(position);
        if (item instanceof ItemHolder) {
            OnAdapterItemStateChangeListener<D, S> l = ((ItemHolder<D, S>) item).getListener();
            if (l != null) {
                l.onStateChanged(item, view, params);
            }
        }
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    /**
     * Drops the rows; the screen calls it when it is destroyed.
     */
    public void destroy() {
        items.clear();
        notifyDataSetChanged();
    }

    public void destory() {
        destroy();
    }

    public void release() {
        destroy();
    }
}
