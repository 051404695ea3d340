package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;

/**
 * The shelf groups (the root group first).
 */
public class LoadGroupsTask extends BaseTask {

    public LoadGroupsTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        return ShelfStore.getGroups();
    }
}
