package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.Coupon;

/**
 * Signs in for today; the result is the vouchers gained.
 */
public class SignTask extends UserTask {

    public SignTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.call(Coupon.class, "Sign", "uid", account.name);
    }
}
