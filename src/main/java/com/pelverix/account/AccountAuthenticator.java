/*
 * Answers the system account manager for this app's accounts. Any request that needs a sign-in
 * returns a bundle holding the login screen's intent, with the authenticator response attached so
 * the login screen can report back. A token request first uses the token the account manager has
 * stored. If there is none, it falls back to the signed-in user's session token when the account
 * name matches that user's ID. Editing properties and confirming credentials return null, and
 * feature checks answer false.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.activity.LoginActivityNew;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * The authenticator of accounts of type com.pelverix.kdsdk (AccountUtils.ACCOUNT_TYPE): adding an account or
 * asking for a token without one opens the login screen, which answers through the authenticator response;
 * the token is the session token of the signed-in user (or the one the account manager keeps).
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Wraps the login screen's launch intent in a result bundle under KEY_INTENT. The response
     * travels as an extra so the login screen can deliver the final result through it; addAccount,
     * updateCredentials and a tokenless getAuthToken all go through here.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        Intent intent = LoginActivityNew.getLaunchIntent(context);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        return loginIntent(response);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        // peekAuthToken reads the stored token without prompting; an empty string is treated the
        // same as null below.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        User user = UserUtil.getUser();
        // The user's session token is used only when the account name equals the signed-in user's
        // ID. For example, account "123" with user ID "123" and no stored token yields
        // user.getToken().
        if ((token == null || token.length() == 0) && user != null && account.name.equals(user.getUserID())) {
            token = user.getToken();
        }
        // Still no token, so the caller gets the login intent in place of a result and must start
        // it to obtain one.
        if (token == null || token.length() == 0) {
            return loginIntent(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        // Updating credentials is handled as a fresh login.
        return loginIntent(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No features are reported, so any requested feature list is answered false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
