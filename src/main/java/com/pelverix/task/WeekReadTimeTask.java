package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.UserWeekReadTimeResult;

/**
 * This week's reading time of the user and the vouchers it can be exchanged for.
 */
public class WeekReadTimeTask extends UserTask<UserWeekReadTimeResult> {

    public WeekReadTimeTask(Context context) {
        super(context);
    }

    @Override
    protected UserWeekReadTimeResult doWithAccount(Account account) throws Exception {
        return Api.call(UserWeekReadTimeResult.class, "WeekReadTime", "uid", account.name);
    }
}
