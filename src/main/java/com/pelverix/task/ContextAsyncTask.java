package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

/**
 * Login gate: succeeds only for a logged-in, non-temporary user; otherwise the login screen opens
 * and the task fails, so the caller's onSuccess does not run.
 */
public class ContextAsyncTask<Param, Progress> extends AccountAuthenticatedTask<Void> {

    public ContextAsyncTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected Void doWithAccount(Account account) throws Exception {
        return null;
    }

    @Override
    protected void onSuccess(Void result) throws Exception {
        super.onSuccess(result);
    }
}
