/*
 * Fetches the account's purchase records through the server's "BuyRecords" call; only page 1 is
 * requested, and the reply is returned as it comes, possibly null.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.BuyRecord;

import java.util.List;

/**
 * The user's purchases (newest first).
 */
public class BuyRecordsTask extends UserTask {

    public BuyRecordsTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.call(new TypeToken<List<BuyRecord>>() {
        }.getType(), "BuyRecords", "uid", account.name, "page", 1);
    }
}
