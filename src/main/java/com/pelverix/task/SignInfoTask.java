package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.Result;

/**
 * This week's sign-ins of the user (the whole reply: its systemTime tells today).
 */
public class SignInfoTask extends UserTask {

    public SignInfoTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.result(new TypeToken<Result<PunchWeek>>() {
        }.getType(), "SignInfo", "uid", account.name);
    }
}
