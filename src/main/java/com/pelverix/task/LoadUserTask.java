/*
 * Reloads the stored user from the server with its id and token and saves the result. getUserFrom
 * reports whether the returned user came from the server or from storage. With no stored user, the
 * task throws UserNeverLoginedException before any call.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.util.UserUtil;

/**
 * Refreshes the current user from the server (falls back to the stored user when the server cannot be asked).
 */
public class LoadUserTask extends BaseTask<User> {

    private boolean loadingKeep;
    private UserFrom userFrom = UserFrom.Local;

    public LoadUserTask(Context context, boolean showProgress) {
        super(context);
    }

    @Override
    protected User performTask() throws Exception {
        User current = UserUtil.getUser();
        if (current == null) {
            throw new UserNeverLoginedException("User is empty");
        }
        try {
            User user = Api.call(User.class, "LoadUser", "uid", current.getUserID(), "token", current.getToken());
            // A null response falls through to the stored user, reported as Local.
            if (user != null) {
                // A missing or empty token in the response is replaced by the stored one, so
                // saving does not blank the session token.
                if (user.getToken() == null || user.getToken().length() == 0) {
                    user.setToken(current.getToken());
                }
                user.setLgaxy(current.getLgaxy());
                UserUtil.saveUser(user);
                userFrom = UserFrom.Server;
                return user;
            }
        } catch (UserNeverLoginedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        userFrom = UserFrom.Local;
        return current;
    }

    public UserFrom getUserFrom() {
        return userFrom;
    }

    public void setLoadingKeep(boolean loadingKeep) {
        this.loadingKeep = loadingKeep;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
