package com.pelverix.widget.cardview;

import android.view.View;
import android.view.ViewGroup;

/**
 * One card of a {@link StackCardsView}: it builds its own view.
 */
public abstract class CardItem {

    /**
     * Directions in which the card may be swiped away (StackCardsView.SWIPE_* bits); all by default.
     */
    public int swipeDir = StackCardsView.SWIPE_ALL;

    public abstract View getView(View convertView, ViewGroup parent);
}
