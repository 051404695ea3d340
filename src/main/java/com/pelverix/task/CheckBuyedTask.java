package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Whether the current user owns the whole book (bought it, or every paid chapter is readable).
 */
public class CheckBuyedTask extends BaseTask {

    private final String bookId;

    public CheckBuyedTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        if (user == null) {
            return Boolean.FALSE;
        }
        return Api.callBoolean("CheckBuyed", "uid", user.getUserID(), "bookId", bookId);
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
