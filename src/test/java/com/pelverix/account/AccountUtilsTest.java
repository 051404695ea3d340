/*
 * Checks that AccountUtils.getFirstAccount returns only an account of ACCOUNT_TYPE. It returns
 * null on an empty manager and still null when only another type is present. Once an account of
 * the app's type is added, it returns that account.
 */
package com.pelverix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void savedAccountOfTheAppTypeIsFound() throws Exception {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        assertNull(AccountUtils.getFirstAccount(manager));

        // An account of a foreign type must not count as the app's account.
        shadowOf(manager).addAccount(new Account("other", "com.example"));
        assertNull(AccountUtils.getFirstAccount(manager));

        Account mine = new Account("13800000000", AccountUtils.ACCOUNT_TYPE);
        shadowOf(manager).addAccount(mine);
        assertEquals(mine, AccountUtils.getFirstAccount(manager));
    }
}
