package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;

/**
 * This week's sign-ins of the user (the whole reply: its systemTime tells today).
 */
public class SignInfoTask extends AccountAuthenticatedTask {

    public SignInfoTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.result(new TypeToken<Result<PunchWeek>>() {
        }.getType(), "SignInfo", "uid", account.name);
    }
}
