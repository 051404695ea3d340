/*
 * Fetches the search box hint text as one string from the server's SearchHint call, with the base
 * task's error tips turned off.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

/**
 * The hint shown in the empty search box.
 */
public class SearchHintTask extends BaseTask {

    public SearchHintTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        return Api.callString("SearchHint");
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
