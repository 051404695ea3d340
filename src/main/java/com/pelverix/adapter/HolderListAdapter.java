/*
 * Keeps the rows of a ListView as two lists of the same length: the ItemHolders and the listener
 * each row was added with. HolderStore's default methods add to, remove from and read both lists
 * together. Subclasses write getView, and a tap in a row reaches its listener through fireAction
 * with the row's position.
 */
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
 * {@link ItemActionListener} told when the user taps a button inside a row; the row store is {@link HolderStore}.
 */
public abstract class HolderListAdapter extends BaseAdapter implements HolderStore {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Row i of this list pairs with entry i of listeners. Add and remove rows through HolderStore
     * so both lists stay aligned, since fireAction indexes listeners by row position.
     */
    private final ArrayList<ItemHolder> items = new ArrayList<ItemHolder>();
    private final List<ItemActionListener> listeners = new ArrayList<ItemActionListener>();

    public HolderListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * getItems, getHolders and getItemHolders all hand out this same live list.
     */
    public ArrayList<ItemHolder> getItems() {
        return items;
    }

    public List<ItemActionListener> getActionListeners() {
        return listeners;
    }

    public ArrayList<ItemHolder> getHolders() {
        return items;
    }

    public ArrayList<ItemHolder> getItemHolders() {
        return items;
    }

    public ItemHolder getItemHolder(int position) {
        return items.get(position);
    }

    /**
     * The entry may be null when the row was added without a listener.
     */
    protected ItemActionListener getActionListener(int position) {
        return listeners.get(position);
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
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    protected View inflate(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
