package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;

/**
 * Logs the web page that showed the scanned QR code (its session id) in as the current user.
 */
public class ScanLoginTask extends AccountAuthenticatedTask<Boolean> {

    private final String sid;

    public ScanLoginTask(Context context, String sid) {
        super(context);
        this.sid = sid;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        return Api.callBoolean("ScanLogin", "uid", account.name, "sid", sid);
    }
}
