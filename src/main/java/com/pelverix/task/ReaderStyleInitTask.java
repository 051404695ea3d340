/*
 * On first start, saves a default ReaderStyle when the database has none yet. Its result is the
 * save's outcome in that case, and FALSE when a style already exists.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReaderStyleDao;

/**
 * Saves the default reader style on first start (when no style is saved yet).
 */
public class ReaderStyleInitTask extends BaseTask<Boolean> {

    public ReaderStyleInitTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        ReaderStyleDao dao = new ReaderStyleDao(new DatabaseHelperProvider(getContext()));
        // Checked first so that a style the user already saved is never overwritten by the
        // default.
        if (dao.getReaderStyle() == null) {
            return dao.saveReaderStyle(new ReaderStyle());
        }
        return Boolean.FALSE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
