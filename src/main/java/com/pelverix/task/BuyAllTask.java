package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.Book;

/**
 * Buys every chapter of a book at once (the whole-book purchase).
 */
public class BuyAllTask extends BuyBookTask {

    public BuyAllTask(Context context, Book book) {
        super(context, book, false);
    }
}
