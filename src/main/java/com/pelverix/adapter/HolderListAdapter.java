package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters whose rows are {@link ItemHolder}s (entity, state) with an optional
 * {@link ItemActionListener} told when the user taps a button inside a row.
 */
public abstract class HolderListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private final ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();
    private final List<ItemActionListener> listeners = new ArrayList<ItemActionListener>();

    public HolderListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void addItem(ItemHolder holder) {
        addItem(holder, null);
    }

    public void addItem(ItemHolder holder, ItemActionListener listener) {
        items.add(holder);
        listeners.add(listener);
    }

    public void addItem(Object entity, Object state) {
        addItem(new ItemHolder(entity, state), null);
    }

    public void addItem(Object entity, Object state, ItemActionListener listener) {
        addItem(new ItemHolder(entity, state), listener);
    }

    public void addData(Object entity, Object state) {
        addItem(entity, state);
    }

    public ItemHolder removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        listeners.remove(position);
        return items.remove(position);
    }

    public void clearItems() {
        items.clear();
        listeners.clear();
    }

    public void clear() {
        clearItems();
    }

    public void clearData() {
        clearItems();
    }

    public ArrayList<ItemHolder> getItems() {
        return items;
    }

    public ArrayList<ItemHolder> getHolders() {
        return items;
    }

    public ArrayList<ItemHolder> getItemHolders() {
        return items;
    }

    public ItemHolder getHolder(int position) {
        return items.get(position);
    }

    public ItemHolder getItemHolder(int position) {
        return items.get(position);
    }

    protected ItemActionListener getActionListener(int position) {
        return listeners.get(position);
    }

    /**
     * Tells the row's listener that the user acted on a view of the row.
     */
    protected void fireAction(int position, View view, int... args) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ItemActionListener l = listeners.get(position);
        if (l != null) {
            l.onAction(items.get(position), view, args);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    public void destroy() {
        clearItems();
        notifyDataSetChanged();
    }

    public void destory() {
        destroy();
    }

    public void release() {
        destroy();
    }
}
