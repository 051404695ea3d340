package com.pelverix.holder;

import android.view.View;

/**
 * Told when the user acts on a view inside a list row (a button of the row, not the row itself).
 * Adapters call {@link #onAction}; a listener overrides either method (onItemAction is the other name
 * some screens use).
 */
public abstract class ItemActionListener {

    /**
     * @param holder the row's item
     * @param view   the view acted on
     * @param args   the row position and codes the adapter passes
     */
    public void onAction(ItemHolder holder, View view, int... args) {
        onItemAction(holder, view, args);
    }

    public void onItemAction(ItemHolder holder, View view, int... args) {
    }
}
