package com.pelverix.cartoon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The comic reader's layout: a list of pages, vertical (scroll) or horizontal (page by page);
 * it keeps one screen of pages laid out ahead so the next picture is ready.
 */
public class CartoonLayoutManager extends LinearLayoutManager {

    public CartoonLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return getOrientation() == VERTICAL ? getHeight() : getWidth();
    }
}
