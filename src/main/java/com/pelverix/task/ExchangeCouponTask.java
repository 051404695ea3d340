package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;

/**
 * Exchanges this week's reading time for vouchers.
 */
public class ExchangeCouponTask extends AccountAuthenticatedTask<Boolean> {

    public ExchangeCouponTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        return Api.callBoolean("ExchangeCoupon", "uid", account.name);
    }
}
