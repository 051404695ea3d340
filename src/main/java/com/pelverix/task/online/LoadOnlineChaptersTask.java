package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/**
 * Updates the cached chapter list of an online book with the chapters changed since a time (0: the whole list).
 */
public class LoadOnlineChaptersTask extends BaseTask {

    protected final String taskTag = getClass().getSimpleName();
    protected final String logTag = taskTag;

    private final Book book;
    private final long since;

    public LoadOnlineChaptersTask(Context context, Book book, long since) {
        super(context);
        this.book = book;
        this.since = since;
    }

    @Override
    protected Object performTask() throws Exception {
        List<OnLineChapterInfo> list = ChapterStatusCodes.fetchChapterInfos(book.getBookID(), since);
        return list;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
