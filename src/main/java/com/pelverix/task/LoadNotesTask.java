package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one book (newest first), read from the database each time; fromCache too, as a note saved
 * in the reader since the last load must show.
 */
public class LoadNotesTask extends BaseTask<List<PageInfoPositionRecord>> {

    @Inject
    PageInfoPositionRecordDao noteDao;

    private final PageInfoPositionRecordDao.TempSampleBook book;

    public LoadNotesTask(Context context, PageInfoPositionRecordDao.TempSampleBook book, boolean fromCache) {
        super(context);
        this.book = book;
    }

    @Override
    protected List<PageInfoPositionRecord> performTask() throws Exception {
        String bookId = book == null ? null : book.getBookId();
        if (bookId == null) {
            return new ArrayList<>();
        }
        List<PageInfoPositionRecord> list = noteDao.getRecordsByBookId(bookId);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
