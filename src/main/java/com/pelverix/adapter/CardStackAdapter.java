/*
 * Keeps its own list of cards, which setItems replaces wholesale and remove shrinks, and each such
 * change calls notifyDataSetChanged. getView hands view creation to the card at that position.
 */
package com.pelverix.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.widget.cardview.CardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards of the daily recommendation stack (StackCardsView); item 0 is the top card. Each card builds its own view.
 */
public class CardStackAdapter extends BaseAdapter {

    /**
     * Final and owned by the adapter. setItems copies into it, but getItems returns the live list,
     * so edits made through that reference skip notification.
     */
    private final List<CardItem> items = new ArrayList<CardItem>();

    public CardStackAdapter() {
    }

    public void setItems(List<CardItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CardItem> getItems() {
        return items;
    }

    public void remove(int position) {
        // An out-of-range position is ignored and no notification is sent.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CardItem getItem(int position) {
        // Returns null instead of throwing for a position outside the list, whereas getView would
        // throw.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, parent);
    }
}
