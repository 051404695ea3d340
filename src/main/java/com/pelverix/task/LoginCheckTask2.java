/*
 * Returns false without a network call when there is no stored user or token. Otherwise it asks
 * the server whether the session is live. If it is not, the token is blanked and saved, so later
 * checks stop at the first branch. isShowErrorTips answers false.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Quietly checks the current session; an invalid session is dropped so that the next login starts afresh.
 */
public class LoginCheckTask2 extends BaseTask {

    public LoginCheckTask2(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        if (user == null || user.getToken() == null || user.getToken().length() == 0) {
            return Boolean.FALSE;
        }
        boolean live = Api.callBoolean("LoginStateCheck", "uid", user.getUserID(), "token", user.getToken());
        if (!live) {
            user.setToken("");
            UserUtil.saveUser(user);
        }
        return live;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
