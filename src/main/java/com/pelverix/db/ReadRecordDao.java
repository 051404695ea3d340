package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.core.ReadRecord;

import java.util.List;

/**
 * The reading position of each book ({@link ReadRecord}, one row a book, keyed by book id).
 */
@Singleton
public class ReadRecordDao {

    @Inject
    DatabaseHelperProvider databaseHelper;

    private Dao<ReadRecord, String> dao;

    public ReadRecordDao() {
    }

    public ReadRecordDao(DatabaseHelperProvider databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    private synchronized Dao<ReadRecord, String> getDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen(null)) { // a restore closes the old database
            dao = databaseHelper.getDao(ReadRecord.class);
        }
        return dao;
    }

    /**
     * The record of this book, or null when it was never read.
     */
    public ReadRecord findByBookId(String bookId) throws Exception {
        if (bookId == null) {
            return null;
        }
        return getDao().queryForId(bookId);
    }

    /**
     * Inserts the record or updates the row of its book.
     */
    public boolean saveOrUpdate(ReadRecord record) throws Exception {
        if (record == null || record.getBookId() == null) {
            return false;
        }
        Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(record);
        return status.isCreated() || status.isUpdated();
    }

    public boolean save(ReadRecord record) throws Exception {
        return saveOrUpdate(record);
    }

    public boolean saveReadRecord(ReadRecord record) throws Exception {
        return saveOrUpdate(record);
    }

    public List<ReadRecord> findAll() throws Exception {
        return getDao().queryForAll();
    }

    public boolean deleteByBookId(String bookId) throws Exception {
        return getDao().deleteById(bookId) > 0;
    }

    /**
     * Nothing is kept in memory: each read comes from the database.
     */
    public void refresh() {
    }
}
