package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;
import com.pelverix.model.UserWeekReadTimeResult;

/**
 * This week's reading time of the user and the vouchers it can be exchanged for.
 */
public class WeekReadTimeTask extends AccountAuthenticatedTask<UserWeekReadTimeResult> {

    public WeekReadTimeTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected UserWeekReadTimeResult doWithAccount(Account account) throws Exception {
        return Api.call(UserWeekReadTimeResult.class, "WeekReadTime", "uid", account.name);
    }
}
