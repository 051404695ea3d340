package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Exs;

/**
 * One page of the users who tipped a book list, with the totals.
 */
public class GrantListTask extends BaseTask {

    private final String seriesId;
    private final int page;

    public GrantListTask(Context context, String seriesId, int page) {
        super(context);
        this.seriesId = seriesId;
        this.page = page;
    }

    @Override
    protected Object performTask() throws Exception {
        return Api.call(Exs.class, "GrantList", "seriesId", seriesId, "page", page);
    }

    public int getPage() {
        return page;
    }

    public int getPageIndex() {
        return page;
    }
}
