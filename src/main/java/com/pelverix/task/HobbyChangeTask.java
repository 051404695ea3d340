package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Saves the reader's preference (1 male, 2 female, 3 publishing) locally and, for a user, on the server.
 */
public class HobbyChangeTask extends BaseTask {

    private final int hobbyId;
    private boolean fromLogin;

    public HobbyChangeTask(Context context, int hobbyId) {
        super(context);
        this.hobbyId = hobbyId;
    }

    @Override
    protected Object performTask() throws Exception {
        UserUtil.setHobbyId(hobbyId);
        User user = UserUtil.getUser();
        if (user == null) {
            return Boolean.TRUE;
        }
        boolean ok = Api.callBoolean("Hobby", "uid", user.getUserID(), "hobbyId", hobbyId);
        if (ok) {
            user.setHobby(hobbyId);
            UserUtil.saveUser(user);
        }
        return ok;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }
}
