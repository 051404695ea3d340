package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;
import com.pelverix.model.Coupon;

/**
 * Makes up a missed sign-in day of this week (VIP users; date yyyy-MM-dd, null: yesterday).
 */
public class RepairTask extends AccountAuthenticatedTask {

    private final String date;

    public RepairTask(Context context, String date) {
        super(context);
        this.date = date;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.call(Coupon.class, "SignRepair", "uid", account.name, "date", date);
    }
}
