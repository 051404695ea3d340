package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * Queues the download of a book (its info, cover and free text) for the shelf.
 */
public class DownloadBookTask extends BaseTask {

    private final String bookId;

    public DownloadBookTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object performTask() throws Exception {
        BookDownloadManager.download(bookId);
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
