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
    public int dismissDir = StackCardsView.SWIPE_ALL;

    /**
     * Whether a quick fling (short but fast) in an allowed direction throws the card away too.
     */
    public boolean fastDismissAllowed;

    public abstract View getView(View convertView, ViewGroup parent);
}
