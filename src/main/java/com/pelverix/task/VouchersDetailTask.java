/*
 * For the signed-in user, fetches the voucher records for the given date string, which is passed
 * to the server unchanged.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.model.VouchersDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The voucher records of one day (yyyy-MM-dd).
 */
public class VouchersDetailTask extends UserTask {

    private final String date;

    public VouchersDetailTask(Context context, String date) {
        super(context);
        this.date = date;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        // The uid sent is the account's name.
        List<VouchersDetailInfo> list = Api.call(new TypeToken<List<VouchersDetailInfo>>() {
        }.getType(), "VouchersDetail", "uid", account.name, "date", date);
        // A null reply becomes an empty list instead of null.
        return list == null ? new ArrayList<VouchersDetailInfo>() : list;
    }
}
