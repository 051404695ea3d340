/*
 * Starts MainActivity in its different startup situations and checks what it does: tabs and a
 * temporary user on first start, tab choice from extras, links and events, automatic re-login with
 * a login-state check, the side menu and back key, update and promo dialogs from the server's
 * version data, the restore offer for a backup zip, and the database backup on exit. Dialogs are
 * located through ShadowDialog's shown dialogs by a view id that only they hold. find and back
 * work on any view tree and any Window.Callback.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.menu.MenuDrawer;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.account.AccountUtils;
import com.pelverix.db.BookDao;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.ConfigCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.soltebex.open.TabUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Each test is a first start: no signed-in user, the database opened afresh, the stand-in running. */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void firstStartShowsTheTabsAndCreatesTheTempUser() throws Exception {
        // No user may exist before the start, so the one found afterwards was created by the start
        // itself.
        assertNull(UserUtil.getUser());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> UserUtil.getUser() != null, 50);

        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab);
            assertEquals(TabUtil.getTabInfo(i).getTitle(), title.getText().toString());
            // A shown title and a tab with non-zero width prove the tabs were really laid out, not
            // just added.
            assertTrue(title.isShown() && tabs.getChildTabViewAt(i).getWidth() > 0);
        }
        assertEquals("书架", TabUtil.getTabInfo(0).getTitle());

        User user = UserUtil.getUser();
        assertNotNull(user);
        // The server must know the new user's id and mark it as temporary.
        Store.User onServer = standIn.server.store().users.get(user.getUserID());
        assertNotNull(onServer);
        assertTrue(onServer.temp);
    }

    @Test
    public void tabFollowsTheTabIndexExtraAndViewLinks() throws Exception {
        // On a cold start, the tab query parameter of the view link picks the tab.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pelverix://main?tab=2"))).setup();
        assertEquals(2, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        // A running activity switches tab through newIntent, here from the tab_index extra.
        c.newIntent(new Intent().putExtra("tab_index", 1));
        assertEquals(1, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        // A later view link delivered through newIntent also switches the tab.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelverix://main?tab=3")));
        assertEquals(3, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void tabEventOpensTheTabItCarries() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        BaseEvent e = new BaseEvent(c.get().getLocation(), SettingService.EVENT_TYPE_43);
        // The event's data is the tab index to open.
        e.setData(2);
        c.get().sendEvent(e);
        idleUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null, 20);
        // The activity answers the event by starting an intent. The test delivers that intent back
        // through newIntent and reads the tab it selects.
        c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        assertEquals(2, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void savedAccountLogsInAgainAndTheLoginStateCheckAtStartFailsOnlyALostSession() throws Exception {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("u1002", AccountUtils.ACCOUNT_TYPE), "123456", null);
        ConfigCache.refresh(RuntimeEnvironment.getApplication()); // as the start-up sync: the stand-in's config turns the check on
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> UserUtil.getUser() != null, 50);
        // With the local user already set, this explicit send makes MainActivity sign in with the
        // saved u1002 account.
        MainActivity.sendAutoLogin(BaseApplication.getDefaultMessageSender(), activity.getLocation());
        idleUntil(() -> "u1002".equals(UserUtil.getUser().getUserID()), 50);
        // The token saved locally must match a live session in the store.
        assertTrue(standIn.server.store().sessionValid("u1002", UserUtil.getUser().getToken()));
        // A second start runs the login-state check. With a valid session it must show no notice
        // dialog.
        StandIn.idleUntilTasksDone(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(shown(R.id.dialog_content));

        // Clearing every session makes the saved token fail, so the third start must show the
        // notice whose content holds 盗版.
        standIn.server.store().sessions.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> shown(R.id.dialog_content) != null, 50);
        TextView notice = (TextView) shown(R.id.dialog_content).findViewById(R.id.dialog_content);
        assertTrue(notice.getText().toString().contains("盗版"));
    }

    @Test
    public void userIconOpensTheSideMenuAndBackClosesItFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu drawer is found by type anywhere under the decor view, since no id is used for
        // it.
        MenuDrawer menu = find(activity.getWindow().getDecorView(), MenuDrawer.class);
        StandIn.tap(activity.findViewById(R.id.fg_book_shelf_user_icon_new));
        assertTrue(menu.isMenuVisible() && menu.getMenuContainer().isShown());
        // The first back press only closes the open menu. Only the second one finishes the
        // activity.
        back(activity);
        assertTrue(!menu.isMenuVisible() && !activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialogWhoseButtonDownloadsTheApk() throws Exception {
        File apk = new File(PathUtil.getDownloadDir() + "reader_new.apk");
        // Deleting any earlier apk first means the file check below proves a fresh download.
        apk.delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> shown(R.id.layout_app_update_btn) != null, 50);
        Dialog update = shown(R.id.layout_app_update_btn);
        // The version label comes from the server's version data.
        assertEquals("V2.0.0版本",
                ((TextView) update.findViewById(R.id.layout_app_update_ver)).getText().toString());
        StandIn.tap(update.findViewById(R.id.layout_app_update_btn));
        idleUntil(apk::isFile, 50);
        assertTrue(apk.isFile() && apk.length() > 0);
    }

    @Test
    public void forcedUpdateHasNoCloseAndBackKeepsItOpen() throws Exception {
        // The store's version type is set to 1, which this test expects to make the update forced.
        standIn.server.store().version.put("type", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> shown(R.id.layout_app_update_btn) != null, 50);
        Dialog update = shown(R.id.layout_app_update_btn);
        // A forced update hides its close button, and being INVISIBLE it still keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.layout_app_update_close).getVisibility());
        // Back is sent to the dialog itself, which is a Window.Callback, and the dialog must stay
        // showing.
        back(update);
        assertTrue(update.isShowing());
    }

    @Test
    public void equalVersionShowsNoUpdateButThePromoWhoseImageLands() throws Exception {
        // With the server version set to 1.0, no update dialog is expected, but the promo is.
        standIn.server.store().version.put("version", "1.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shown(R.id.dialog_imageView) != null, 50);
        assertNull(shown(R.id.layout_app_update_btn));
        Dialog promo = shown(R.id.dialog_imageView);
        assertNotNull(promo);
        StandIn.tap(promo.findViewById(R.id.dialog_imageView));
        // Tapping the promo image must start some activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A backup zip of the database with book "backup-1" in it; the book is then deleted from the shelf. */
    private static File backUpABookAndDeleteIt() throws Exception {
        // Saves a book, releases the database, copies its file into a zip at
        // PathUtil.getBackupZipPath(), and then deletes the book, so only the zip still holds it.
        Book book = new Book();
        book.setBookID("backup-1");
        book.setBookTitle("备份里的书");
        ShelfStore.saveBook(book);
        // The database is released before its file is read, so the copied bytes are read with the
        // helper closed.
        DatabaseHelper.release();
        File zip = new File(PathUtil.getBackupZipPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry is named databases/ireader.db, matching the app database file that is
            // copied into it.
            out.putNextEntry(new ZipEntry("databases/ireader.db"));
            out.write(Files.readAllBytes(
                    org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("ireader.db").toPath()));
        }
        // The book is deleted only after zipping, so the shelf lacks it and only a restore can
        // bring it back.
        ShelfStore.bookDao().deleteBook("backup-1");
        return zip;
    }

    @Test
    public void backupZipAtStartOffersTheRestoreWhoseOkRestoresTheShelf() throws Exception {
        File zip = backUpABookAndDeleteIt();

        Robolectric.buildActivity(MainActivity.class).setup();
        // OK must restore the shelf from the zip, and the zip is removed afterwards.
        StandIn.tap(restoreDialog().findViewById(R.id.dialog_ok));
        idleUntil(() -> ShelfStore.getBook("backup-1") != null, 50);
        assertEquals("备份里的书", ShelfStore.getBook("backup-1").getBookTitle());
        assertTrue(!zip.exists());
    }

    @Test
    public void theShelfStoreThatScreensShareReadsTheRestoredDatabase() throws Exception {
        // The shared BookDao is taken from the RoboGuice injector before the restore. Seeing the
        // restored book through it proves that screens holding this instance read the new
        // database.
        BookDao shared = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class);
        backUpABookAndDeleteIt();
        assertNull(shared.getBook("backup-1"));

        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.tap(restoreDialog().findViewById(R.id.dialog_ok));
        idleUntil(() -> ShelfStore.getBook("backup-1") != null, 50);
        assertEquals("备份里的书", shared.getBook("backup-1").getBookTitle());
    }

    @Test
    public void cancellingTheRestoreDeletesTheBackupZip() throws Exception {
        File zip = new File(PathUtil.getBackupZipPath());
        // A short file at the backup path is enough for the offer to appear, and cancel must
        // delete it without restoring.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 5, 6});
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.tap(restoreDialog().findViewById(R.id.dialog_cancel));
        assertTrue(!zip.exists());
    }

    @Test
    public void exitBacksUpTheDatabase() throws Exception {
        File backup = new File(PathUtil.dbBackupPath);
        // The old backup is removed first, so matching lengths can only come from a new copy made
        // at exit.
        backup.delete();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> UserUtil.getUser() != null, 50);
        File db = c.get().getDatabasePath("ireader.db");
        // Taking the activity through pause, stop and destroy is what triggers the backup on exit.
        c.pause().stop().destroy();
        idleUntil(() -> backup.length() == db.length(), 50);
        assertTrue(db.length() > 0);
        // Equal length alone could be a coincidence, so the bytes of both files are compared too.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));
    }

    private static void idleUntil(Callable<Boolean> done, int rounds) throws Exception {
        // Only the number of rounds varies between callers here; the other two arguments stay
        // fixed. The returned result is not checked.
        StandIn.idleUntil(done, rounds, 100, 0);
    }

    /** The "书籍恢复" dialog, offered a second after the start. */
    private static Dialog restoreDialog() throws Exception {
        // Waits for a dialog holding an OK button and checks that its title reads 书籍恢复.
        idleUntil(() -> shown(R.id.dialog_ok) != null, 50);
        Dialog restore = shown(R.id.dialog_ok);
        assertEquals("书籍恢复", ((TextView) restore.findViewById(R.id.dialog_title)).getText().toString());
        return restore;
    }

    /** The showing dialog that holds a view of this id. */
    private static Dialog shown(int id) {
        // The shown-dialogs list can include dialogs already dismissed, so only dialogs still
        // showing are matched. The first match in list order is returned, or null when none holds
        // the id.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first and pre-order; returns the first view that is an instance of the type, the
        // root itself included, or null.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static void back(Window.Callback screen) {
        // A full back press is sent as a key down followed by a key up. Window.Callback lets the
        // same helper press back on an activity or on a dialog.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
