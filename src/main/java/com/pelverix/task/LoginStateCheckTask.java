package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Asks the server whether the current user's session is still valid (true when there is no session to check).
 */
public class LoginStateCheckTask extends BaseTask<Boolean> {

    public LoginStateCheckTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        User user = UserUtil.getUser();
        if (user == null || user.getUserID() == null || user.getUserID().length() == 0) {
            return Boolean.TRUE;
        }
        return Api.callBoolean("LoginStateCheck", "uid", user.getUserID(), "token", user.getToken() == null ? "" : user.getToken());
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
