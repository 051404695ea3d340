/*
 * Hands the DAOs of this package the shared DatabaseHelper, keeping only an application-level
 * context.
 */
package com.pelverix.db;

import android.app.Application;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Hands the DAOs of this package the shared {@link DatabaseHelper}.
 */
@Singleton
public class DatabaseHelperProvider {

    private final Context context;

    @Inject
    public DatabaseHelperProvider(Application application) {
        this.context = application;
    }

    public DatabaseHelperProvider(Context context) {
        // Stores the application context in place of the given one, such as an activity.
        this.context = context.getApplicationContext();
    }

    public DatabaseHelper getHelper() {
        // The helper is fetched on every call and never cached, so after DatabaseHelper.release
        // the next call opens a new one.
        return DatabaseHelper.getInstance(context);
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return getHelper().getDao(clazz);
    }
}
