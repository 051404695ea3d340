/*
 * Robolectric tests of the reader's menu: contents, bookmarks, notes, chapter and progress
 * navigation, themes, brightness, the clock and battery, read-aloud settings, chapter comments,
 * the batch panel and the reading-time log. The tests build on `BookReadingActivityNewTest`'s
 * static helpers to open book 1, read the current page and reach the menu, the settings panel and
 * the 更多 popup. The contents and note screens are built by hand from the intent the reader started
 * them with. After the contents result is delivered back, a test waits for the reader's chapter
 * index to change. Seek bars are driven through the listener the screen gave them, page colours
 * are read from a drawn bitmap, and battery and network changes arrive as broadcasts.
 */
package com.pelverix.activity;

import static com.pelverix.activity.BookReadingActivityNewTest.open;
import static com.pelverix.activity.BookReadingActivityNewTest.openSettings;
import static com.pelverix.activity.BookReadingActivityNewTest.page;
import static com.pelverix.activity.BookReadingActivityNewTest.tapInMenu;
import static com.pelverix.activity.BookReadingActivityNewTest.tapInMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.User;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.BatteryView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.Store;

// The reader's menu: contents, bookmarks, chapter and progress navigation, themes, brightness, read-aloud
// settings, chapter comments and the reading-time log.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class BookReadingMenuTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    private Store.Book stored;

    /**
     * As in the other test class, `ReadProgressManager` runs before each test so a test does not
     * start at a page another one left.
     */
    @Before
    public void setUp() throws Exception {
        stored = standIn.server.store().books.get(DataSet.bookId(1));
        new ReadProgressManager(RuntimeEnvironment.application).call();
    }

    private static void idle() throws InterruptedException {
        StandIn.idle(1, 50);
    }

    private static void pageForward(ActivityController<BookReadingActivityNew> c, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            idle();
        }
    }

    /** Taps a control of the reader's menu (opened by a tap at the middle of the page). */
    private static void click(ActivityController<BookReadingActivityNew> c, int id) throws Exception {
        // The idle after the tap lets the tap's effect land before the test looks at the screen.
        tapInMenu(c.get(), id);
        idle();
    }

    private static void waitFor(ActivityController<BookReadingActivityNew> c, int chapter) throws Exception {
        StandIn.idleUntil(() -> page(c).getChapterIndex() == chapter);
    }

    /** Opens the contents screen from the menu and taps the row whose first line starts with the text. */
    private static void pickInContents(ActivityController<BookReadingActivityNew> c, String row) throws Exception {
        click(c, R.id.layout_reader_bottom_menu_dir);
        // The reader starts the contents screen for a result; its intent is reused as the request
        // that `receiveResult` answers below.
        Intent toDir = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, toDir).setup().get();
        ListView list = (ListView) dir.findViewById(R.id.act_simple_list_view);
        // The rows load after `setup()`, so the list is polled until it has any.
        StandIn.idleUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by prefix, so a chapter name, "书签" or "笔记：" followed by a remark
            // picks the first row that starts with it.
            if (((SimpleListActivity.Row) list.getItemAtPosition(i)).title.startsWith(row)) {
                list.setSelection(i); // scrolled to
                // One idle after `setSelection` gives the list a pass before the row is tapped.
                StandIn.idle(1, 0);
                StandIn.tapRow(list, i);
                StandIn.idleUntil(dir::isFinishing, 20, 0, 0); // a list clicks its row when the row's pressed state ends
                break;
            }
        }
        // The loop breaks after the first match; if no row matched, the screen is not finishing
        // and the message names the missing row.
        assertTrue("no row " + row, dir.isFinishing());
        shadowOf(c.get()).receiveResult(toDir, Activity.RESULT_OK, shadowOf(dir).getResultIntent());
    }

    /** Drags a seek bar of the screen to the value, through the listener the screen gave it. */
    private static void drag(ActivityController<BookReadingActivityNew> c, int id, int value) {
        SeekBar bar = (SeekBar) c.get().findViewById(id);
        // The listener registered by the screen is called directly, in the order start, change,
        // stop, with `fromUser` true as a finger drag reports it.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(value);
        l.onProgressChanged(bar, value, true);
        l.onStopTrackingTouch(bar);
    }

    private static int pixel(ActivityController<BookReadingActivityNew> c) {
        View v = c.get().findViewById(R.id.act_book_reading_layout);
        // The whole reader view is drawn into a bitmap, and the colour at (2, 2), near its
        // top-left corner, is what the theme test compares.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(2, 2);
    }

    @Test
    public void aChapterOfTheContentsOpensAtItsStart() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        pickInContents(c, stored.chapters.get(2).name);
        waitFor(c, 2);
        assertEquals(0, page(c).getPageIndex());
    }

    @Test
    public void anAddedBookmarkIsListedAndJumpsBack() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        // At most 20 turns, ending on the first page whose showable text does not start at index
        // 0, so the bookmark must bring back a position mid-paragraph.
        for (int i = 0; i < 20 && page(c).getPagePosition().getStartIndexOfShowable() == 0; i++) {
            pageForward(c, 1); // a page that starts inside a paragraph
        }
        PageInfo marked = page(c);
        // The bookmark is added from the 更多 popup.
        tapInMore(c.get(), R.id.popup_book_reading_menu_market_tv);
        idle();
        // The reader moves to chapter 1 so that the jump back to chapter 0 can be seen.
        click(c, R.id.layout_reader_progress_chapter_next);
        waitFor(c, 1);

        pickInContents(c, "书签");
        waitFor(c, 0);
        assertEquals(marked.getPageIndex(), page(c).getPageIndex());
        assertEquals(marked.getText(), page(c).getText());
    }

    @Test
    public void anAddedNoteIsListedAndJumpsToItsPage() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        pageForward(c, 2);
        PageInfo noted = page(c);
        // This repeats the long press and the bar scan that `select` does in
        // `BookReadingActivityNewTest`, where that helper is private.
        PageInfo.Line line = noted.getLines().get(2); // a long press selects it, the bar's note action opens the note screen
        SimpleReaderView view = (SimpleReaderView) c.get().findViewById(R.id.act_book_reading_layout);
        float x = line.getX() + 10, y = (line.getTop() + line.getBottom()) / 2;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        SelectionView bar = (SelectionView) c.get().findViewById(R.id.act_read_sel_canvas_sv);
        for (int bx = 0; bx < bar.getWidth(); bx += 4) {
            for (int by = 0; by < bar.getHeight(); by += 4) {
                if (bar.actionAt(bx, by) == SelectionView.ACTION_NOTE) {
                    bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bx, by, 0));
                    // Setting both counters far beyond any view size ends both loops after the
                    // first match, and the 8 keeps the next += 4 steps below `Integer.MAX_VALUE`;
                    // without it, `Integer.MAX_VALUE` + 4 would wrap to a negative number that is
                    // still under the width, and the scan would go on.
                    bx = by = Integer.MAX_VALUE - 8;
                }
            }
        }
        Intent toNote = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, toNote).setup().get();
        ((EditText) note.findViewById(R.id.act_book_add_note_mark_tv)).setText("记下这页");
        StandIn.tap(note.findViewById(R.id.act_book_add_note_complete_tv));
        click(c, R.id.layout_reader_progress_chapter_next);
        waitFor(c, 1);

        // The remark typed above is what makes this row's title.
        pickInContents(c, "笔记：记下这页");
        waitFor(c, 0);
        assertEquals(noted.getPageIndex(), page(c).getPageIndex());
        assertEquals(noted.getText(), page(c).getText());
    }

    @Test
    public void nextAndPreviousChapter() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        click(c, R.id.layout_reader_progress_chapter_next);
        waitFor(c, 1);
        // Only the first five characters of the page are compared, so layout whitespace further in
        // cannot make the check fail.
        assertTrue(stored.chapters.get(1).text.startsWith(page(c).getText().substring(0, 5)));
        // The previous-chapter control lands on page 0 of chapter 0, not on that chapter's last
        // page.
        click(c, R.id.layout_reader_progress_chapter_pre);
        waitFor(c, 0);
        assertEquals(0, page(c).getPageIndex());
    }

    @Test
    public void theProgressBarJumpsWithinTheChapter() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        int pages = page(c).getPageCount();
        drag(c, R.id.layout_reader_progress_seekbar_day, 50);
        // 50 is expected to land near the chapter's middle page: with 12 pages the index must end
        // up 5, 6 or 7, and with 13 pages (13 / 2 = 6) the same.
        StandIn.idleUntil(() -> Math.abs(page(c).getPageIndex() - pages / 2) <= 1);
        assertEquals(0, page(c).getChapterIndex());
    }

    @Test
    public void nightModeAndThemesRecolourThePage() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        // Night mode uses the fixed `NIGHT_BG_COLOR`, and theme 2's background is the colour
        // expected once that theme is picked.
        int night = ThemeManager.NIGHT_BG_COLOR, theme = ThemeManager.getTheme(2).getBgColor();
        click(c, R.id.layout_reader_bottom_menu_night);
        StandIn.idleUntil(() -> pixel(c) == night);
        openSettings(c.get());
        GridView themes = (GridView) c.get().findViewById(R.id.layout_reader_style_font_theme_lv);
        StandIn.tapRow(themes, 2);
        StandIn.idleUntil(() -> pixel(c) == theme);
        click(c, R.id.layout_reader_bottom_menu_night);
        StandIn.idleUntil(() -> pixel(c) == night);
        // Turning night mode off again must bring back theme 2, not another colour.
        click(c, R.id.layout_reader_bottom_menu_night);
        StandIn.idleUntil(() -> pixel(c) == theme);
    }

    @Test
    public void brightnessDimsThePageAndIsKept() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        drag(c, R.id.layout_reader_style_seekbar_day, 40);
        // The page dims through the top panel's alpha: 40 on the bar is expected to give 0.3, and
        // the same value after a reopen shows the setting was kept.
        assertEquals(0.3f, c.get().findViewById(R.id.act_book_reading_top_panel).getAlpha(), 0.001f);
        c.pause().stop().destroy();
        assertEquals(0.3f, open().get().findViewById(R.id.act_book_reading_top_panel).getAlpha(), 0.001f);
    }

    @Test
    public void theClockAndTheBatteryLevelShow() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        String time = ((TextView) c.get().findViewById(R.id.act_book_reading_cur_time_tv)).getText().toString();
        // Two-digit hours and minutes, e.g. "09:05".
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        // A sticky broadcast of level 42 on a scale of 100; the battery view is expected to report
        // a power of 42.
        RuntimeEnvironment.application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        StandIn.idleUntil(() -> ((BatteryView) c.get().findViewById(R.id.act_book_reading_battery_tv)).getPower() == 42);
    }

    @Test
    public void readAloudSpeedSpeakerAndTimer() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        click(c, R.id.layout_reader_bottom_menu_yunyin);
        StandIn.idle(20, 50); // the speech starts
        StandIn.tap(c.get().findViewById(R.id.act_book_reading_layout)); // a tap at the middle of the page opens the panel
        StandIn.idleUntil(() -> c.get().findViewById(R.id.layout_reader_yuyin_seek_bar_day).isShown());
        drag(c, R.id.layout_reader_yuyin_seek_bar_day, 80);
        // The speed is read back from `UserUtil`, so the drag must have been saved, not only
        // shown.
        assertEquals(80, UserUtil.getSpeakSpeed());

        TextView speaker = (TextView) c.get().findViewById(R.id.layout_reader_yuyin_speaker_2);
        StandIn.tap(speaker);
        assertTrue(speaker.isSelected());

        TextView timer = (TextView) c.get().findViewById(R.id.layout_reader_yuyin_time_15);
        StandIn.tap(timer);
        // Once the 15-minute timer runs, its text drops below 15 minutes and begins with "14:".
        StandIn.idleUntil(() -> timer.getText().toString().startsWith("14:"));
    }

    @Test
    public void readingAloudThatGoesOnWhenTheNetworkDropsStillEnds() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        click(c, R.id.layout_reader_bottom_menu_yunyin);
        StandIn.idle(20, 50); // the speech starts
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A first broadcast while online gives the screen a state to compare with, so the next
        // broadcast reads as the network dropping.
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the state the screen compares with
        idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The network is back before read-aloud is ended through its panel.
        shadowOf(cm).setActiveNetworkInfo(online);
        StandIn.tap(c.get().findViewById(R.id.act_book_reading_layout)); // the speech panel
        StandIn.idleUntil(() -> c.get().findViewById(R.id.layout_reader_yuyin_exit).isShown());
        StandIn.tap(c.get().findViewById(R.id.layout_reader_yuyin_exit));
        int at = page(c).getPageIndex();
        // 30 rounds of 5 seconds let 150 s of looper time pass; the page must not change, so ended
        // read-aloud turns no more pages even after the network dropped.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        }
        assertEquals(at, page(c).getPageIndex());
    }

    @Test
    public void theChapterCommentCountOpensTheChapterDiscussion() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        pageForward(c, 1); // the count is fetched on a page below the chapter title
        TextView badge = (TextView) c.get().findViewById(R.id.layout_reader_bottom_menu_comments_count);
        StandIn.idleUntil(() -> "1".equals(badge.getText().toString()));
        click(c, R.id.layout_reader_bottom_menu_comments);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BookReadChapterDiscussActivity.class.getName(), next.getComponent().getClassName());
        // The page is still in chapter 0, so the discussion opens for chapter 0's id.
        assertEquals(stored.chapters.get(0).id, next.getStringExtra("chapterId"));
    }

    @Test
    public void backClosesTheBatchPanelAndTheReaderStays() throws Exception {
        StandIn.login("u1001");
        ActivityController<BookReadingActivityNew> c = open();
        click(c, R.id.layout_reader_bottom_menu_buy);
        View panel = c.get().findViewById(R.id.act_signle_buy_include_batch_buy_layout);
        StandIn.idleUntil(panel::isShown); // the batch panel opens
        // Both key-down and key-up are sent, as for a real press.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StandIn.idleUntil(() -> !panel.isShown());
        // Back only closes the panel; the reader itself must not finish.
        assertFalse(c.get().isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.pelverix.activity.BookReadingActivityNew") // its clock follows the looper's
    public void readingTimeIsSentToTheServer() throws Exception {
        User me = StandIn.login("u1001");
        ActivityController<BookReadingActivityNew> c = open();
        // 130 s pass on the looper clock, which the reader's clock follows here; a page turn comes
        // after.
        shadowOf(Looper.getMainLooper()).idleFor(130, TimeUnit.SECONDS);
        pageForward(c, 1);
        Map<String, Integer> seconds = standIn.server.store().users.get(me.getUserID()).bookReadSeconds;
        StandIn.idleUntil(() -> seconds.containsKey(stored.id));
        // The server is expected to hold exactly 120 seconds under the book's id.
        assertEquals(Integer.valueOf(120), seconds.get(stored.id));
    }
}
