package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.core.ReaderStyle;

import java.util.List;

/**
 * The reader's style (font, size, colours, brightness...): the one saved {@link ReaderStyle} row.
 */
@Singleton
public class ReaderStyleDao {

    @Inject
    DatabaseHelperProvider databaseHelper;

    private Dao<ReaderStyle, ?> dao;

    public ReaderStyleDao() {
    }

    public ReaderStyleDao(DatabaseHelperProvider databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    private synchronized Dao<ReaderStyle, ?> getDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen(null)) { // a restore closes the old database
            dao = databaseHelper.getDao(ReaderStyle.class);
        }
        return dao;
    }

    /**
     * Inserts the style or updates its row.
     */
    public boolean saveReaderStyle(ReaderStyle style) throws Exception {
        if (style == null) {
            return false;
        }
        Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(style);
        return status.isCreated() || status.isUpdated();
    }

    public boolean save(ReaderStyle style) throws Exception {
        return saveReaderStyle(style);
    }

    /**
     * The saved style, or null when none was saved yet.
     */
    public ReaderStyle getReaderStyle() throws Exception {
        List<ReaderStyle> list = getDao().queryForAll();
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
