/*
 * Makes a single server call keyed by the book's id and returns the decoded latest-chapter
 * response unchanged, null included. The book passed to the constructor must not be null.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstChapterInfo;

/**
 * The chapter count and the latest chapters of a book.
 */
public class LoadLatestChapterTask extends BaseTask {

    private final Book book;

    public LoadLatestChapterTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    @Override
    protected Object performTask() throws Exception {
        return Api.call(LstChapterInfo.class, "LatestChapter", "bookId", book.getBookID());
    }
}
