/*
 * Drives the shelf tab of MainActivity against the server that StandIn.start returns. Books are
 * added through AddToShelfTask, the grid is read back as titles, and menus, dialogs and list rows
 * are tapped through Robolectric shadows. setUp starts the server and the activity and keeps the
 * BookShelfFragment's view in shelf. tearDown stops the upload service, releases DatabaseHelper
 * and then stops the server. The tests cover sort order and the stored sort choice, parsing an
 * update date, opening a book and the daily recommendation, grouping, and importing a text file by
 * Wi-Fi upload or from local storage.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SimpleListActivity;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.LoadBookShelfTask;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.cardview.StackCardsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DataSet;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class BookShelfFragmentTest {
    /**
     * These are the titles of DataSet books 1 and 5: adding book 1 puts SHANHE on the shelf, and
     * book 5 is CHUNFENG.
     */
    private static final String SHANHE = "山河旧梦", CHUNFENG = "春风十里";
    private StandInServer server;
    private MainActivity activity;
    private View shelf;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so the activity's start work settles before the fragment lookup; if no
        // BookShelfFragment is found, shelf stays null and every helper that reads it throws.
        StandIn.idle(30, 30);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) {
                shelf = f.getView();
            }
        }
    }

    @After
    public void tearDown() {
        // Runs in every test, including those that never start the upload; the database is
        // released before the server stops.
        WifiUploadService.stop(activity);
        DatabaseHelper.release();
        server.stop();
    }

    /** Adds stand-in books as the details page does ("加入书架"), one after the other. */
    private void addFromStandIn(int... numbers) throws Exception {
        for (int n : numbers) {
            // Each number goes through ShelfStore.fetchBooks as a one-id list and takes the first
            // book, so a fetch that returns nothing throws an index error here.
            Book b = ShelfStore.fetchBooks(Arrays.asList(DataSet.bookId(n))).get(0);
            new AddToShelfTask(activity, b, true).execute();
            // Each add idles before the next, so the adds happen in argument order, which the
            // latest-added-first check in the sort test depends on.
            StandIn.idle(5, 30);
        }
        // Sends one reload after all the adds and idles before any titles are read.
        BookShelfFragment.sendReloadEvent();
        StandIn.idle(15, 30);
    }

    /** Titles of the shelf cells on screen, in order. */
    private List<String> titles() throws InterruptedException {
        // Only laid-out cells are counted, which is why the class asks for a tall screen; cells
        // without the title view are skipped.
        StandIn.idle(3, 30);
        ViewGroup list = (ViewGroup) shelf.findViewById(R.id.fg_book_shelf_gv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.item_book_shelf_adapter_title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /**
     * Uses the same scan as titles() but returns the first cell whose title matches exactly, and
     * fails the test when there is none.
     */
    private View cell(String title) throws InterruptedException {
        StandIn.idle(3, 30);
        ViewGroup list = (ViewGroup) shelf.findViewById(R.id.fg_book_shelf_gv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.item_book_shelf_adapter_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not on the shelf");
    }

    private void click(View v) throws InterruptedException {
        StandIn.tap(v);
        StandIn.idle(10, 30);
    }

    /** Taps the entry of this id in the menu that shows (the sort menu or the add menu). */
    private void clickInPopup(int id) throws InterruptedException {
        // Reads the application's latest popup window, so it only works while the wanted menu is
        // the most recent popup.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    private static void okLatestDialog() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        // Taps the OK view by id, so it only fits dialogs whose layout has dialog_ok.
        StandIn.tap(d.findViewById(R.id.dialog_ok));
        StandIn.idle(15, 30);
    }

    /** Taps the row at this position of the list dialog that shows. */
    private static void tapItem(int position) {
        // Reads the latest AlertDialog rather than the latest Dialog, so it targets the list
        // dialog even after a plain dialog has shown.
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        StandIn.tapRow(items, position);
    }

    private static boolean before(List<String> t, String a, String b) {
        // True only when a is present and comes before b; if b is missing, indexOf(b) is -1 and
        // the result is false, so a missing book fails the assertion.
        return t.indexOf(a) >= 0 && t.indexOf(a) < t.indexOf(b);
    }

    @Test
    public void addedBooksShowInTheChosenSortWhichIsRemembered() throws Exception {
        addFromStandIn(5, 1); // 春风十里 first, 山河旧梦 last
        assertTrue(titles().toString(), before(titles(), SHANHE, CHUNFENG)); // 4: unread, latest added first

        // The sort button opens a popup; once its edit entry is tapped, the sort name is shown and
        // each tap on it moves to the next sort.
        click(shelf.findViewById(R.id.fg_book_shelf_sort_list));
        clickInPopup(R.id.popup_book_sort_tv_sort_edit_book_shelf);
        TextView sort = (TextView) shelf.findViewById(R.id.fg_book_shelf_sort_name);
        assertEquals("最近阅读", sort.getText().toString());
        // Each tap changes the stored sort type, as UserUtil reports it: 1 for title order, then
        // 3, then 4.
        click(sort);
        assertEquals("书名排序", sort.getText().toString());
        assertEquals(1, UserUtil.getSortType());
        // Under title order CHUNFENG comes before SHANHE, the reverse of the starting order.
        assertTrue(titles().toString(), before(titles(), CHUNFENG, SHANHE));
        click(sort);
        assertEquals(3, UserUtil.getSortType());
        // Sort type 3 puts SHANHE first again.
        assertTrue(titles().toString(), before(titles(), SHANHE, CHUNFENG));
        click(sort);
        assertEquals(4, UserUtil.getSortType());
    }

    @Test
    public void anUpdateDateAfterALineBreakReadsAsThatDate() throws Exception {
        Book b = new Book();
        // The date follows a CR LF and a space and carries a time part; the expected value is
        // midnight of that day in the default time zone, so both the leading whitespace and the
        // time must be dropped.
        b.setBookLastUpdateDate("\r\n 2014-05-13T10:00");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2014-05-13").getTime(), b.convertToLongByBookLastUpdateTime());
    }

    @Test
    public void tappingABookOpensTheTextReader() throws Exception {
        addFromStandIn(1);
        click(cell(SHANHE));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), started.getComponent().getClassName());
        // The reader gets the whole Book as a serialized "book" extra, and its id must be book
        // 1's.
        assertEquals(DataSet.bookId(1), ((Book) started.getSerializableExtra("book")).getBookID());
    }

    @Test
    public void tappingTodaysRecommendationOpensItsCards() throws Exception {
        UserUtil.setGuideShown(true);
        // The expected title comes from LoadBookShelfTask's first recommendation, so the test does
        // not fix a title.
        String title = LoadBookShelfTask.getRecommendList().get(0).getTitle();
        click(cell(title));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookShelfRecommendActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the intent is built into a new
        // BookShelfRecommendActivity here.
        BookShelfRecommendActivity cards = Robolectric.buildActivity(BookShelfRecommendActivity.class, started).setup().get();
        StackCardsView stack = (StackCardsView) cards.findViewById(R.id.act_bf_recommend_view);
        // The card stack fills later, and the wait ends once the top card has a tag.
        StandIn.idleUntil(() -> stack.getCover() != null && stack.getCover().getTag() != null, 60, 100, 500);
        assertNotNull(stack.getCover().getTag()); // a book's card
        assertEquals(title, ((TextView) cards.findViewById(R.id.id_bg_recommend_top_layout)).getText().toString());
    }

    @Test
    public void aGroupIsMadeABookMovedIntoItAndTheGroupDeleted() throws Exception {
        addFromStandIn(5, 1);
        click(shelf.findViewById(R.id.fg_book_shelf_sort_list));
        clickInPopup(R.id.popup_book_sort_tv_sort_edit_book_shelf);
        // In edit mode a tap checks the cell instead of opening the book.
        click(cell(SHANHE)); // checked
        click(shelf.findViewById(R.id.fg_book_shelf_move));
        tapItem(0); // 移到新目录
        StandIn.idle(5, 30);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).setText("武侠");
        okLatestDialog();
        // After edit mode ends, the group cell shows in place of the moved book.
        click(shelf.findViewById(R.id.fg_book_shelf_finished));
        assertTrue(titles().toString(), titles().contains("武侠") && !titles().contains(SHANHE));

        click(cell("武侠"));
        // Opening the group shows only its contents, which must be exactly SHANHE.
        assertEquals(Arrays.asList(SHANHE), titles());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves the group
        StandIn.idle(10, 30);

        // A long press on the group opens its list dialog, and OK confirms the delete, after which
        // both books show at the top level again.
        cell("武侠").performLongClick();
        StandIn.idle(5, 30);
        tapItem(1); // 删除此分组(不包括书籍)
        StandIn.idle(5, 30);
        okLatestDialog();
        assertTrue(titles().toString(), !titles().contains("武侠") && titles().contains(SHANHE) && titles().contains(CHUNFENG));
    }

    @Test
    public void aTxtUploadedOverWifiLandsOnTheShelf() throws Exception {
        // A connected Wi-Fi NetworkInfo is set as active on the shadow ConnectivityManager before
        // the upload menu is used.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        click(shelf.findViewById(R.id.fg_book_shelf_sort_list));
        clickInPopup(R.id.popup_book_sort_tv_sort_import_book);
        // The add popup has replaced the sort popup as the latest one, which is why clickInPopup
        // works twice in a row.
        clickInPopup(R.id.popup_book_shelf_add_wifi_upload_2);
        StandIn.idle(10, 30);
        String address = ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_upload_wifi_tv_address)).getText().toString();
        assertTrue(address, address.startsWith("http://"));

        String boundary = "----shelf";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + address.replaceAll(".*:(\\d+).*", "$1") + "/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            // The body is one multipart part named file; the shelf title is expected to be its
            // filename without the .txt ending.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"夜航船.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n第一章 启程\n船在夜里出发。\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // Reading the response code sends the request and waits for the server's answer.
        assertEquals(200, c.getResponseCode());
        StandIn.idle(20, 30);
        assertTrue(titles().toString(), titles().contains("夜航船"));
    }

    @Test
    public void aLocalTxtIsImportedOntoTheShelf() throws Exception {
        // The file goes in external storage, where the browser lists it; mkdirs creates the parent
        // folder if it does not exist yet.
        File txt = new File(Environment.getExternalStorageDirectory(), "旧书信.txt");
        txt.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(txt)) {
            out.write("第一章\n见字如面。".getBytes("UTF-8"));
        }
        click(shelf.findViewById(R.id.fg_book_shelf_sort_list));
        clickInPopup(R.id.popup_book_sort_tv_sort_import_book);
        clickInPopup(R.id.popup_book_shelf_add_import_local);
        // The import entry starts FileBrowserActivity, and its recorded intent is built into a
        // real activity here.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        StandIn.idle(10, 30);
        ListView files = (ListView) browser.findViewById(R.id.act_simple_list_view);
        int at = -1;
        // Searches every adapter item, not only laid-out rows, and keeps the last match; at stays
        // -1 when no row has that name.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("旧书信.txt".equals(((SimpleListActivity.Row) files.getAdapter().getItem(i)).title)) {
                at = i;
            }
        }
        StandIn.tapRow(files, at);
        StandIn.idle(20, 30);
        assertTrue(titles().toString(), titles().contains("旧书信"));
    }
}
