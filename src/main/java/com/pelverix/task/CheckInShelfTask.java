package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * Whether a book is on the local shelf.
 */
public class CheckInShelfTask extends BaseTask {

    private final String bookId;

    public CheckInShelfTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object performTask() throws Exception {
        return ShelfStore.getBook(bookId) != null;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
