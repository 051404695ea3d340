package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.dialog.ProxyOnDismissListener;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;

/**
 * Makes sure a real user is logged in and the session is live; the result is the user id.
 */
public class LoginCheckTask extends AccountAuthenticatedTask {

    public LoginCheckTask(Context context) {
        super(context);
    }

    public LoginCheckTask(Context context, boolean showProgress) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        Api.callString("LoginCheck");
        return account.name;
    }

    /** What to do when the login dialog closes without a login (null: nothing). */
    protected ProxyOnDismissListener.DialogCloseCallBack getDialogCloseCallBack() {
        return null;
    }
}
