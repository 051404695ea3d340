package com.pelverix.task;

import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

/**
 * A task for the signed-in user at the NORMAL login level: a temporary user will do.
 */
public abstract class UserTask<ResultT> extends AccountAuthenticatedTask<ResultT> {

    public UserTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
