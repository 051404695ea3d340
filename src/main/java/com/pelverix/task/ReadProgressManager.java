package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReadRecordDao;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reading positions of books: kept in memory and in the read record table. As a task it drops the memory copy so
 * that the positions are read again from the database.
 */
public class ReadProgressManager extends BaseTask {

    private static final Map<String, ReadRecord> RECORDS = new ConcurrentHashMap<>();

    public ReadProgressManager(Context context) {
        super(context);
    }

    private static ReadRecordDao dao() {
        return new ReadRecordDao(new DatabaseHelperProvider(ShelfStore.context()));
    }

    @Override
    protected Object performTask() throws Exception {
        RECORDS.clear();
        List<ReadRecord> all = dao().findAll();
        return all != null;
    }

    /** Keeps a book's reading position (memory and database). */
    public static void save(String bookId, ReadRecord record) {
        if (bookId == null || record == null) {
            return;
        }
        RECORDS.put(bookId, record);
        try {
            dao().saveOrUpdate(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A book's last reading position, or null when it was never read. */
    public static ReadRecord getReadRecord(String bookId) {
        if (bookId == null) {
            return null;
        }
        ReadRecord r = RECORDS.get(bookId);
        if (r == null) {
            try {
                r = dao().findByBookId(bookId);
                if (r != null) {
                    RECORDS.put(bookId, r);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
