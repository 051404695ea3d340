package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.User;

/**
 * The users known on this device ({@link User}, keyed by user id); tasks read a user's stored data here.
 */
@Singleton
public class ShelfDao {

    @Inject
    DatabaseHelperProvider databaseHelper;

    private Dao<User, String> dao;

    public ShelfDao() {
    }

    public ShelfDao(DatabaseHelperProvider databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    private synchronized Dao<User, String> getDao() throws Exception {
        if (dao == null || !dao.getConnectionSource().isOpen(null)) { // a restore closes the old database
            dao = databaseHelper.getDao(User.class);
        }
        return dao;
    }

    /**
     * The stored user with this id, or null.
     */
    public User getUser(String userId) throws Exception {
        if (userId == null) {
            return null;
        }
        return getDao().queryForId(userId);
    }

    /**
     * Inserts the user or updates its row.
     */
    public boolean saveUser(User user) throws Exception {
        if (user == null || user.getUserID() == null) {
            return false;
        }
        Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(user);
        return status.isCreated() || status.isUpdated();
    }

    public boolean deleteUser(String userId) throws Exception {
        return getDao().deleteById(userId) > 0;
    }
}
