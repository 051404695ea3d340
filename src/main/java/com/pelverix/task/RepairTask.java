package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.Coupon;

/**
 * Makes up the missed sign-in days of this week before today, paying the given gold (the signer's
 * repair total: the punch config's price a day, one day free a week for VIP users).
 */
public class RepairTask extends UserTask {

    private final int gold;

    public RepairTask(Context context, int gold) {
        super(context);
        this.gold = gold;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.call(Coupon.class, "SignRepair", "uid", account.name, "gold", gold);
    }
}
