package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notes of one book (newest first); with fromCache the list loaded last time is reused.
 */
public class LoadNotesTask extends BaseTask<List<PageInfoPositionRecord>> {

    private static final Map<String, List<PageInfoPositionRecord>> CACHE = new ConcurrentHashMap<>();

    @Inject
    PageInfoPositionRecordDao noteDao;

    private final PageInfoPositionRecordDao.TempSampleBook book;
    private final boolean fromCache;

    public LoadNotesTask(Context context, PageInfoPositionRecordDao.TempSampleBook book, boolean fromCache) {
        super(context);
        this.book = book;
        this.fromCache = fromCache;
    }

    @Override
    protected List<PageInfoPositionRecord> performTask() throws Exception {
        String bookId = book == null ? null : book.getBookId();
        if (bookId == null) {
            return new ArrayList<>();
        }
        if (fromCache && CACHE.containsKey(bookId)) {
            return new ArrayList<>(CACHE.get(bookId));
        }
        List<PageInfoPositionRecord> list = noteDao.getRecordsByBookId(bookId);
        if (list == null) {
            list = new ArrayList<>();
        }
        CACHE.put(bookId, list);
        return new ArrayList<>(list);
    }
}
