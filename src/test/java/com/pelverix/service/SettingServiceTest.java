/*
 * Runs SettingService under Robolectric and checks four jobs it does: it saves reading progress to
 * the database, it restores the cloud shelf after a login event, it fetches missing covers when
 * started on Wi-Fi, and it replaces a blocked device id before reporting the device. Each test
 * first starts the service with Robolectric.setupService so it can receive the events sent next.
 * The results arrive asynchronously, so each test waits with StandIn.idleUntil before it checks
 * the outcome.
 */
package com.pelverix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.core.sdk.core.BaseApplication;
import com.pelverix.StandIn;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class SettingServiceTest {
    /**
     * The session is built with null rather than a user id, so the login test logs in on its own
     * through StandIn.login.
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void readProgressEventSavesThePositionInTheDatabase() throws Exception {
        Robolectric.setupService(SettingService.class);
        // Chapter index 3 out of 12 chapters.
        SettingService.sendReadProgress("b42", 3, 12);
        ReadRecordDao dao = new ReadRecordDao(new DatabaseHelperProvider(RuntimeEnvironment.getApplication()));
        // The save happens off the calling path, so the test waits until the record exists before
        // it reads the record back.
        StandIn.idleUntil(() -> dao.findByBookId("b42") != null);
        ReadRecord saved = dao.findByBookId("b42");
        assertEquals(3, saved.getChapterIndex());
        // The expected 25 matches 3/12 = 0.25 expressed as a percentage, with a tolerance of 0.01.
        assertEquals(25f, saved.getProgress(), 0.01f);
    }

    @Test
    public void loginRestoresTheCloudShelf() throws Exception {
        StandIn.login("u1002");
        final String id = DataSet.bookId(5);
        // The book goes on the server-side shelf before the login event, so the restore that the
        // login starts finds it there.
        standIn.server.store().users.get("u1002").shelf.add(id);
        Robolectric.setupService(SettingService.class);
        SettingService.sendLoginEvent(BaseApplication.getDefaultMessageSender(), "u1002", "123456");
        StandIn.idleUntil(() -> ShelfStore.getBook(id) != null);
        // The expected title is the one the server's data set holds for DataSet.bookId(5).
        assertEquals("春风十里", ShelfStore.getBook(id).getBookTitle());
    }

    @Test
    public void startOnWifiFetchesMissingCovers() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so the service's start sees Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Book book = new Book();
        book.setBookID(DataSet.bookId(1));
        book.setBookTitle("山河旧梦");
        ShelfStore.saveBook(book);
        final File cover = new File(PathUtil.getCoverPath(book));
        // Removes any cover file so that this book's cover counts as missing.
        cover.delete();
        Robolectric.setupService(SettingService.class);
        // This wait is the test's only check: a non-empty cover file must appear once the service
        // has started.
        StandIn.idleUntil(() -> cover.length() > 0);
    }

    @Test
    public void startReplacesABlockedDeviceIdBeforeReportingTheDevice() throws Exception {
        final String blocked = "1342b9ddd3ae8c089e467146d00f0d9f";
        // Stores the blocked id as the device's saved id before the service starts.
        UserUtil.saveDeviceId(blocked);
        Robolectric.setupService(SettingService.class);
        // Waits for any report key that contains "device:", whichever id it carries.
        StandIn.idleUntil(() -> standIn.server.store().reports.keySet().toString().contains("device:"));
        String id = UserUtil.getSavedDeviceId();
        assertFalse(blocked.equals(id));
        assertTrue(standIn.server.store().reports.containsKey("device:" + id));
        // The blocked id must never be reported, only its replacement.
        assertFalse(standIn.server.store().reports.containsKey("device:" + blocked));
    }
}
