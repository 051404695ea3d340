package com.pelverix.adapter;

import android.content.Context;

/**
 * Grid of books of a featured row: cover and title as in the recommended books' grid (the grid view sets the columns).
 */
public class BookItemAdapter3 extends BookItemGridAdapter {

    public BookItemAdapter3(Context context, int columns) {
        super(context);
    }
}
