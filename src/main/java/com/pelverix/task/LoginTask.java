package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Logs in with an account (user id or phone) and a password or a userTick; empty credentials log in the
 * device's temp user (or keep the current user when its session is still known). The user becomes the current user.
 */
public class LoginTask extends BaseTask {

    private final String account;
    private final String password;

    public LoginTask(Context context, String account, String password) {
        super(context);
        this.account = account == null ? "" : account.trim();
        this.password = password == null ? "" : password;
    }

    @Override
    protected Object performTask() throws Exception {
        User user;
        if (account.length() == 0 && password.length() == 0) {
            User current = UserUtil.getUser();
            if (current != null && current.getToken() != null && current.getToken().length() > 0) {
                try {
                    user = Api.call(User.class, "LoadUser", "uid", current.getUserID(), "token", current.getToken());
                    if (user != null) {
                        user.setToken(current.getToken());
                        user.setLgaxy(current.getLgaxy());
                        UserUtil.saveUser(user);
                        return user;
                    }
                } catch (Exception e) {
                    // the session is gone: fall back to the device's temp user
                }
            }
            user = Api.call(User.class, "Login", "account", "", "pwd", "", "uid", "", "token", "");
        } else {
            String tick = VerifyCodeTask.getUserTick(account);
            if (tick != null && tick.equals(password)) {
                // phone login: the password is the userTick that VerifyCodeTask got for this phone
                user = Api.call(User.class, "Login", "account", account, "userTick", tick, "uid", "", "token", "");
            } else {
                user = Api.call(User.class, "Login", "account", account, "pwd", password, "uid", "", "token", "");
                if (user != null) {
                    user.setLgaxy(password);
                }
            }
        }
        if (user != null) {
            UserUtil.saveUser(user);
        }
        return user;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        onLoginSuccess((User) o);
    }

    protected void onLoginSuccess(User user) throws Exception {
        super.onSuccess(user);
    }
}
