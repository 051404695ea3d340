/*
 * Once AccountAuthenticatedTask supplies an account at check level LOW, requests a token for the
 * account name and returns it. The token is saved on the stored user only when that user's id
 * equals the account name and the token is non-empty. A token for another account therefore never
 * overwrites the current user's.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Fetches the session token of the logged-in user and keeps it on the current user.
 */
public class LoadTokenTask extends AccountAuthenticatedTask {

    public LoadTokenTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.LOW;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        String token = Api.callString("Token", "uid", account.name);
        User user = UserUtil.getUser();
        if (user != null && account.name.equals(user.getUserID()) && token.length() > 0) {
            user.setToken(token);
            UserUtil.saveUser(user);
        }
        return token;
    }
}
