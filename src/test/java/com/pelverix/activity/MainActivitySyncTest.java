/*
 * Checks the shelf sync that MainActivity's start runs for a signed-in user. It seeds the server
 * and the local shelf so each of three effects can be seen on its own: a server-only book is
 * added, a local book whose file is gone is removed, and a stale title is refreshed. It then
 * starts MainActivity once and waits for all three.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pelverix.StandIn;
import com.pelverix.account.AccountUtils;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;

/** A class of its own: MainActivity syncs at most every 20 minutes a process, so only a process's first start syncs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aSignedInUsersStartSyncsTheShelfWithTheServer() throws Exception {
        // Signs in locally and saves a matching account, so the start sees a signed-in user with
        // stored credentials.
        StandIn.login("u1002");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("u1002", AccountUtils.ACCOUNT_TYPE), "123456", null);
        // Book 3 exists only on the server shelf, so it can appear locally only through the sync.
        standIn.server.store().user("u1002").shelf.add(DataSet.bookId(3));
        // Book 1 is kept locally under an old title with no URL, so the refresh must replace the
        // title with the server's.
        ShelfStore.saveBook(book(DataSet.bookId(1), "旧书名", null));
        // A local book whose URL names a missing file, which the local refresh must drop.
        ShelfStore.saveBook(book("local-1", "导入的书", "/sdcard/gone.txt"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait also requires the last shelf refresh time to be non-zero, so the checks run
        // only after the refresh has recorded itself.
        StandIn.idleUntil(() -> ShelfStore.getBook(DataSet.bookId(3)) != null && ShelfStore.getBook("local-1") == null
                && UserUtil.getLastShelfRefreshTime() != 0, 50, 100, 0);
        assertNotNull(ShelfStore.getBook(DataSet.bookId(3)));                           // NetworkSyncTask
        assertNull(ShelfStore.getBook("local-1"));                                      // LocalDataRefreshTask
        assertEquals("山河旧梦", ShelfStore.getBook(DataSet.bookId(1)).getBookTitle());  // BookShelfRefreshTask
    }

    private static Book book(String id, String title, String url) {
        // Builds a bare Book with only id, title and URL set; a null URL marks a book not read
        // from a local file.
        Book b = new Book();
        b.setBookID(id);
        b.setBookTitle(title);
        b.setBookURL(url);
        return b;
    }
}
