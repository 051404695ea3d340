package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;

/**
 * Deletes a note, or every note of a book (isDeleteAll: the id is then the book id).
 */
public class DeleteNoteTask extends BaseTask<Boolean> {

    @Inject
    PageInfoPositionRecordDao noteDao;

    private final String id;
    private final boolean deleteAll;
    private final String bookFrom;

    public DeleteNoteTask(Context context, String id, boolean deleteAll, String bookFrom) {
        super(context);
        this.id = id;
        this.deleteAll = deleteAll;
        this.bookFrom = bookFrom;
    }

    @Override
    protected Boolean performTask() throws Exception {
        if (deleteAll) {
            return noteDao.markBookRecordsDeleted(id);
        }
        return noteDao.markRecordDeleted(id);
    }

    public boolean isDeleteAll() {
        return deleteAll;
    }

    public String getBookFrom() {
        return bookFrom;
    }
}
