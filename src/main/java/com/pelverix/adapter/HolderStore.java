package com.pelverix.adapter;

import android.view.View;

import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The row store that HolderListAdapter and HolderRecyclerAdapter share: {@link ItemHolder}s (entity, state),
 * each with the {@link ItemActionListener} (or null) it was added with, told when the user taps a button in its row.
 */
public interface HolderStore {

    ArrayList<ItemHolder> getItems();

    /** The listener of each row, in the order of {@link #getItems()}. */
    List<ItemActionListener> getActionListeners();

    void notifyDataSetChanged();

    default void addItem(ItemHolder holder) {
        addItem(holder, null);
    }

    default void addItem(ItemHolder holder, ItemActionListener listener) {
        getItems().add(holder);
        getActionListeners().add(listener);
    }

    default void addItem(Object entity, Object state) {
        addItem(new ItemHolder(entity, state), null);
    }

    default void addItem(Object entity, Object state, ItemActionListener listener) {
        addItem(new ItemHolder(entity, state), listener);
    }

    default void addData(Object entity, Object state) {
        addItem(entity, state);
    }

    default ItemHolder removeItem(int position) {
        if (position < 0 || position >= getItems().size()) {
            return null;
        }
        getActionListeners().remove(position);
        return getItems().remove(position);
    }

    default void clearItems() {
        getItems().clear();
        getActionListeners().clear();
    }

    default void clear() {
        clearItems();
    }

    default void clearData() {
        clearItems();
    }

    default ItemHolder getHolder(int position) {
        return getItems().get(position);
    }

    /**
     * Tells the row's listener that the user acted on a view of the row.
     */
    default void fireAction(int position, View view, int... args) {
        if (position < 0 || position >= getItems().size()) {
            return;
        }
        ItemActionListener l = getActionListeners().get(position);
        if (l != null) {
            l.onAction(getItems().get(position), view, args);
        }
    }

    default void destroy() {
        clearItems();
        notifyDataSetChanged();
    }

    default void destory() {
        destroy();
    }

    default void release() {
        destroy();
    }
}
