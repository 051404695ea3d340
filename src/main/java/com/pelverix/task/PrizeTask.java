/*
 * A UserTask that asks the server for the sign-in prize and returns it as a PunchPrize.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.PunchPrize;

/**
 * Draws the prize of a full week of sign-ins.
 */
public class PrizeTask extends UserTask {

    public PrizeTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        // The account name is sent as the user id.
        return Api.call(PunchPrize.class, "SignPrize", "uid", account.name);
    }
}
