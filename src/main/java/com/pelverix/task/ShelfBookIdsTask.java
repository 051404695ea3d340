package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * The lower-cased ids of the books on the local shelf.
 */
public class ShelfBookIdsTask extends BaseTask {

    public ShelfBookIdsTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        return ShelfStore.getBookIds();
    }
}
