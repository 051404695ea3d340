package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Tips a book list with gold; a short balance is refused by the server (GoldCoinTooLittleException).
 */
public class GrantSeriesTask extends UserTask {

    private final int amount;
    private final String seriesId;

    public GrantSeriesTask(Context context, int amount, String seriesId) {
        super(context);
        this.amount = amount;
        this.seriesId = seriesId;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        User fresh = Api.call(User.class, "GrantSeries", "uid", account.name, "seriesId", seriesId, "amount", amount);
        UserUtil.saveBalance(account.name, fresh);
        return Boolean.TRUE;
    }
}
