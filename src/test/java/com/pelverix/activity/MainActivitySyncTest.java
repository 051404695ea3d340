package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.pelverix.account.AccountUtils;
import com.pelverix.api.Api;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.StandInServer;

/** A class of its own: MainActivity syncs at most every 20 minutes a process, so only a process's first start syncs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {

    @Test
    public void aSignedInUsersStartSyncsTheShelfWithTheServer() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            UserUtil.saveUser(Api.call(User.class, "Login", "account", "u1002", "pwd", "123456", "deviceId", "test-device"));
            AccountManager.get(RuntimeEnvironment.getApplication())
                    .addAccountExplicitly(new Account("u1002", AccountUtils.ACCOUNT_TYPE), "123456", null);
            server.store().user("u1002").shelf.add(DataSet.bookId(3));
            ShelfStore.saveBook(book(DataSet.bookId(1), "旧书名", null));
            ShelfStore.saveBook(book("local-1", "导入的书", "/sdcard/gone.txt"));

            Robolectric.buildActivity(MainActivity.class).setup();
            for (int i = 0; i < 50 && (ShelfStore.getBook(DataSet.bookId(3)) == null || ShelfStore.getBook("local-1") != null
                    || UserUtil.getLastShelfRefreshTime() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            assertNotNull(ShelfStore.getBook(DataSet.bookId(3)));                           // NetworkSyncTask
            assertNull(ShelfStore.getBook("local-1"));                                      // LocalDataRefreshTask
            assertEquals("山河旧梦", ShelfStore.getBook(DataSet.bookId(1)).getBookTitle());  // BookShelfRefreshTask
        } finally {
            server.stop();
            DatabaseHelper.release();
        }
    }

    private static Book book(String id, String title, String url) {
        Book b = new Book();
        b.setBookID(id);
        b.setBookTitle(title);
        b.setBookURL(url);
        return b;
    }
}
