/*
 * Reports a view of a book's page to the server with the TaskPage call and returns the server's
 * boolean answer.
 */
package com.pelverix.task.pv;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Counts a page view of a book's details page.
 */
public class LoadTaskPageTask extends BaseTask {

    private final String bookId;

    public LoadTaskPageTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        // With no logged-in user the view is sent with an empty uid.
        return Api.callBoolean("TaskPage", "bookId", bookId, "uid", user == null ? "" : user.getUserID());
    }

    @Override
    protected boolean isShowErrorTips() {
        // A failed report shows no error tip.
        return false;
    }
}
