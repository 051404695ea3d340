package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.DiscussResult;

import java.util.List;

/**
 * One page of a discussion thread: the header (first page) and the replies; the hooks get each part.
 */
public class DiscussListTask extends BaseTask<DiscussResult> {

    private final String discussId;
    private final int action;
    private final int page;

    public DiscussListTask(Context context, String discussId, int action, int page) {
        super(context);
        this.discussId = discussId;
        this.action = action;
        this.page = page;
    }

    @Override
    protected DiscussResult performTask() throws Exception {
        return Api.call(DiscussResult.class, "DiscussList", "discussId", discussId, "action", action, "page", page);
    }

    @Override
    protected void onSuccess(DiscussResult result) throws Exception {
        super.onSuccess(result);
        if (result == null) {
            onLoadOver(true);
            return;
        }
        if (result.getHeader() != null) {
            onHeaderLoaded(result.getHeader());
        }
        onListLoaded(result.getList());
        onLoadOver(result.isEnd());
    }

    protected void onHeaderLoaded(DiscussResult.HeaderEntity header) {
    }

    protected void onListLoaded(List<DiscussResult.ListEntity> list) {
    }

    protected void onLoadOver(boolean over) {
    }

    public int getPage() {
        return page;
    }
}
