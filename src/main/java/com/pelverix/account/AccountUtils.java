package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for accounts of ACCOUNT_TYPE.
 */
public class AccountUtils {

    /**
     * The authenticator check is cached for the process. The first result is reused on every later
     * call, even if installed authenticators change.
     */
    private static boolean authenticatorChecked = false;
    private static boolean authenticatorAvailable = false;

    public final static String ACCOUNT_TYPE = "com.pelverix.kdsdk";

    /**
     * Get or add an account.
     * @see #getAccounts(android.accounts.AccountManager) AccountUtils.getAccounts()
     * @param accountManager The instance.
     * @param activity To activity.
     * @return The first accessible account.
     * @throws IOException No or invalid authenticator.
     * @throws AccountsException Cancel or authenticator error.
     * @throws IllegalArgumentException null activity.
     */
    public static Account getOrAddAccount(final AccountManager accountManager, Activity activity)
            throws IOException, AccountsException {
        if (activity == null)
            throw new IllegalArgumentException("Activity cannot be null");
        // A finishing Activity cannot host the add-account UI, so the request is treated as
        // canceled.
        if (activity.isFinishing())
            throw new OperationCanceledException();
        else
            try {
                // Check authenticator
                if (!hasAuthenticator(accountManager))
                    throw new AuthenticatorConflictException();

                // Try to find an account of the given type
                Account[] accts = null;
                // This loops until at least one accessible account exists. Each pass blocks on the
                // add-account flow. Cancelling that flow throws OperationCanceledException out of
                // getResult, which ends the loop.
                while (true) {
                    accts = getAccounts(accountManager);
                    if (accts.length != 0) {
                        return accts[0];
                    }

                    Bundle bundle = accountManager.addAccount(accountType(),
                            null, null, null, activity, null, null).getResult();
                }
            } catch (OperationCanceledException e) {
                throw e;
            } catch (AccountsException e) {
                throw e;
            } catch (AuthenticatorConflictException ace) {
                throw ace;
            } catch (Exception e) {
                throw e;
            }
    }

    /**
     * @param accountManager
     * @return true if android authenticator available, false otherwise
     */
    public static boolean hasAuthenticator(AccountManager accountManager) {
        if (authenticatorChecked)
            return authenticatorAvailable;

        AuthenticatorDescription[] authenticators = accountManager.getAuthenticatorTypes();
        authenticatorAvailable = false;
        if (authenticators != null)
            for (AuthenticatorDescription authenticator : authenticators)
                if (accountType().equals(authenticator.type))
                    authenticatorAvailable = true;

        authenticatorChecked = true;
        return authenticatorAvailable;
    }

    /**
     * Get all accessible accounts of the app's account type.
     * @param accountManager The instance.
     * @return Readable account list.
     * @throws OperationCanceledException
     * @throws AuthenticatorException
     * @throws IOException
     * @see #filterAccessible(android.accounts.AccountManager,
     *      android.accounts.Account[]) AccountUtils.filterAccessible()
     */
    public static Account[] getAccounts(final AccountManager accountManager)
            throws OperationCanceledException, AuthenticatorException,
            IOException {
        AccountManagerFuture<Account[]> accountFuture = accountManager.getAccountsByTypeAndFeatures(AccountUtils
                .accountType(), null, null, null);
        // getResult blocks until the lookup completes, so this method must run off the main
        // thread.
        Account[] accountArray = accountFuture.getResult();
        return accountArray != null && (accountArray.length > 0) ? filterAccessible(
                accountManager, accountArray) : new Account[0];
    }

    /**
     * Return the first available account...
     *
     */

    public static Account getFirstAccount(final AccountManager accountManager)
            throws OperationCanceledException, AuthenticatorException,
            IOException {
        // Unlike getAccounts, this does no password-access filtering. It returns null rather than
        // an empty array when there is no account.
        Account[] accountArray = accountManager.getAccountsByType(AccountUtils.accountType());
        if (accountArray != null && accountArray.length != 0)
            return accountArray[0];

        return null;

    }


    /**
     * An account counts as accessible when reading its password does not throw SecurityException.
     * Denied accounts are dropped silently. The conflict exception is raised only when every
     * account was denied.
     */
    private static Account[] filterAccessible(AccountManager accountManager,
                                              Account[] accountArray) throws AuthenticatorConflictException {
        List<Account> accounts = new ArrayList<Account>(accountArray.length);
        boolean security = false;
        for (Account account : accountArray)
            try {
                accountManager.getPassword(account);
                accounts.add(account);
            } catch (SecurityException e) {
                security = true;
            }

        if (accounts.isEmpty() && security)
            throw new AuthenticatorConflictException();

        return accounts.toArray(new Account[accounts.size()]);
    }

    /**
     * Return type for account type we are going to use, this is guaranteed to
     * not be null.
     *
     * @return account type
     */
    private static String accountType() {
        String accountType = ACCOUNT_TYPE;
        return accountType;
    }

    /**
     * This extends IOException so it fits the IOException in getOrAddAccount's throws clause.
     */
    private static class AuthenticatorConflictException extends IOException {
        private static final long serialVersionUID = 1L;
    }
}
