package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;

/**
 * Exchanges this week's reading time for vouchers.
 */
public class ExchangeCouponTask extends UserTask<Boolean> {

    public ExchangeCouponTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        return Api.callBoolean("ExchangeCoupon", "uid", account.name);
    }
}
