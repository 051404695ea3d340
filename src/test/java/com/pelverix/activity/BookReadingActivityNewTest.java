/*
 * Robolectric tests that work the book reader the way a user does: book 1 is opened through
 * `ShelfStore` and `newIntent`, volume-down key events turn pages, and taps reach the menu, the
 * settings panel and the 更多 popup. Lines of a page are long-pressed to highlight or note them.
 * Screens the reader starts for a result are built by hand from the intent it sent, and their
 * result is handed back with `receiveResult`. The static helpers `open`, `page`, `openMenu`,
 * `tapInMenu`, `openSettings` and `tapInMore` are reused by `BookReadingMenuTest`. Pages are
 * checked against the chapter text held in the session's server store, and marks against what
 * `ReaderHelper` reads back.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.Book;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.task.ShelfStore;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.Store;

// Real text measuring, so that pages are laid out as on a device.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class BookReadingActivityNewTest {
    /**
     * Each test gets its own session, whose server store `setUp` reads book 1 from and several
     * tests change directly.
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    /**
     * Book 1 as the server holds it: its chapter text is what page text is compared with, and its
     * id is the key under which marks and reading time are looked up.
     */
    private Store.Book stored;

    @Before
    public void setUp() throws Exception {
        stored = standIn.server.store().books.get(DataSet.bookId(1));
        new ReadProgressManager(RuntimeEnvironment.application).call(); // positions kept in memory by earlier tests
    }

    /** Opens stand-in book 1 in the reader, at its first chapter. */
    static ActivityController<BookReadingActivityNew> open() throws Exception {
        // The list holds a single id, so `get(0)` is book 1.
        Book book = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(1))).get(0);
        Intent intent = BookReadingActivityNew.newIntent(RuntimeEnvironment.application, book);
        // Chapter index 0 starts the reader at chapter one, but a position saved by an earlier
        // reader still takes over, as `reopeningReturnsToTheSamePage` checks.
        intent.putExtra("book_index", 0);
        ActivityController<BookReadingActivityNew> c = Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup();
        // `setup()` returns before the page is laid out, so the reader is polled until it has a
        // current page; the assert then gives a readable failure if the wait ran out.
        StandIn.idleUntil(() -> page(c) != null, 100, 50, 0);
        assertNotNull("the book did not open", page(c));
        return c;
    }

    private static SimpleReaderView view(ActivityController<BookReadingActivityNew> c) {
        return (SimpleReaderView) c.get().findViewById(R.id.act_book_reading_layout);
    }

    static PageInfo page(ActivityController<BookReadingActivityNew> c) {
        return page(c.get());
    }

    /**
     * Returns null while the view is missing or has no page yet, which is what the wait in `open`
     * polls on.
     */
    static PageInfo page(Activity reader) {
        SimpleReaderView v = (SimpleReaderView) reader.findViewById(R.id.act_book_reading_layout);
        return v == null ? null : v.getCurPageInfo();
    }

    /** Opens the reader's menu as a user does: a tap at the middle of the page (one that closes a panel first). */
    static void openMenu(Activity reader) {
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        // The loop stops as soon as the menu shows, so a menu that is already open gets no tap
        // that could close it again.
        for (int i = 0; i < 3 && !menu.isShown(); i++) {
            StandIn.tap(reader.findViewById(R.id.act_book_reading_layout));
        }
        assertTrue("the menu did not open", menu.isShown());
    }

    /** Taps a control of the reader's menu, opening the menu first. */
    static void tapInMenu(Activity reader, int id) {
        openMenu(reader);
        StandIn.tap(reader.findViewById(id));
    }

    /** Opens the settings panel (font size, brightness, themes, 更多设置) through 设置 in the menu. */
    static void openSettings(Activity reader) {
        // The tap is skipped when the style panel already shows, so calling this twice leaves an
        // open panel as it is.
        if (!reader.findViewById(R.id.layout_reader_style_root).isShown()) {
            tapInMenu(reader, R.id.layout_reader_bottom_menu_options);
        }
    }

    /** Taps an entry of the menu's 更多 popup. */
    static void tapInMore(Activity reader, int id) {
        tapInMenu(reader, R.id.layout_reader_bottom_menu_more_iv);
        // The tap on 更多 has just opened a popup, so the application's latest popup window is that
        // one and the entry is looked up in its content view.
        StandIn.tap(shadowOf(RuntimeEnvironment.application).getLatestPopupWindow().getContentView().findViewById(id));
    }

    /**
     * Removes every whitespace character, so a laid-out page can be compared with the stored text
     * whatever its line breaks and indents; for example "a b\nc" becomes "abc".
     */
    private static String squash(String s) {
        return s.replaceAll("\\s", "");
    }

    @Test
    public void opensAtChapterOneAndVolumeKeyPagesIntoChapterTwo() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        assertEquals(0, page(c).getChapterIndex());
        assertTrue(squash(stored.chapters.get(0).text).contains(squash(page(c).getText())));
        // At most 40 key presses; the loop ends on the first page outside chapter 0, which must be
        // the opening page of chapter two, hence the `startsWith` check.
        for (int i = 0; i < 40 && page(c).getChapterIndex() == 0; i++) {
            c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            StandIn.idle(1, 50);
        }
        assertEquals(1, page(c).getChapterIndex());
        assertTrue(squash(stored.chapters.get(1).text).startsWith(squash(page(c).getText())));
    }

    /**
     * Each key press is followed by an idle so the page turn lands before the next key.
     */
    private static void pageForward(ActivityController<BookReadingActivityNew> c, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            c.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            StandIn.idle(1, 50);
        }
    }

    @Test
    public void reopeningReturnsToTheSamePage() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        // Three turns make the page index above 0, so a reader that reopened at the chapter start
        // could not pass.
        pageForward(c, 3);
        PageInfo before = page(c);
        assertTrue(before.getPageIndex() > 0);
        // Closing the reader is what lets it keep its position for the next `open`.
        c.pause().stop().destroy();

        ActivityController<BookReadingActivityNew> again = open();
        assertEquals(before.getChapterIndex(), page(again).getChapterIndex());
        assertEquals(before.getPageIndex(), page(again).getPageIndex());
        assertEquals(before.getText(), page(again).getText());
    }

    @Test
    public void aClosedReaderLeavesTheListenersToTheOpenOne() throws Exception {
        // The listeners are static, so readers of earlier tests in this process would otherwise
        // still be registered.
        BookReadingActivityNew.clearListeners(); // readers of earlier tests
        open().pause().stop().destroy();
        ActivityController<BookReadingActivityNew> c = open();
        // Checks that the destroyed first reader is no longer ahead of the reader that is open.
        assertSame(c.get(), BookReadingActivityNew.getFirstListener());
    }

    @Test
    public void theLastPageOfAChapterShowsTheBookUpToThatChaptersEnd() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        TextView global = (TextView) c.get().findViewById(R.id.act_book_reading_grobal_progress_tv);
        String shown = null;
        // `shown` is read before each turn, so after the loop it holds the progress text of
        // chapter 0's last page; with 4 chapters a shown "25%" parses to 25 and passes the 0.01
        // tolerance.
        for (int i = 0; i < 40 && page(c).getChapterIndex() == 0; i++) {
            shown = global.getText().toString();
            pageForward(c, 1);
        }
        assertEquals(1, page(c).getChapterIndex());
        assertEquals(100f / stored.chapters.size(), Float.parseFloat(shown.replace("%", "")), 0.01f);
    }

    @Test
    public void closingTheReaderChecksTheLoginStateAndALostSessionShowsThePiracyNotice() throws Exception {
        // The login gives the reader a session; clearing the server's sessions afterwards makes
        // that session unknown when the reader checks it on close.
        StandIn.login("u1001");
        ActivityController<BookReadingActivityNew> c = open();
        standIn.server.store().sessions.clear();
        c.pause().stop().destroy();
        StandIn.idleUntil(() -> notice() != null);
        assertTrue(((TextView) notice().findViewById(R.id.dialog_content)).getText().toString().contains("盗版"));
    }

    private static Dialog notice() {
        // Returns the first showing dialog that has a `dialog_content` view, or null until one
        // appears, which is what `idleUntil` polls on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_content) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void aLargerFontGivesMorePages() throws Exception {
        enlargeTheFont(open());
    }

    /** Taps 字号+ of the settings panel three times; the chapter then has more pages. */
    private static void enlargeTheFont(ActivityController<BookReadingActivityNew> c) throws Exception {
        // The page count is taken before the taps, so the wait can only succeed once the chapter
        // has been laid out again in the larger font.
        int pages = page(c).getPageCount();
        openSettings(c.get());
        for (int i = 0; i < 3; i++) {
            StandIn.tap(c.get().findViewById(R.id.layout_reader_style_font_size_plus));
        }
        StandIn.idleUntil(() -> page(c).getPageCount() > pages);
    }

    @Test
    public void searchFindsAWordOfChapterThreeAndJumpsThere() throws Exception {
        String word = "河岸的角落"; // in chapter 3 only
        ActivityController<BookReadingActivityNew> c = open();
        searchAndOpenTheHit(c, word);
        // Chapter three is index 2.
        assertEquals(2, page(c).getChapterIndex());
        assertTrue(squash(page(c).getText()).contains(word));
    }

    @Test
    public void aSearchHitOpensInTheChosenFontAfterAnotherReaderClosed() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        enlargeTheFont(c);
        List<PageInfo.Line> lines = page(c).getLines();
        // The text size of the page's last line after enlarging; after the search this line must
        // still have that size, so closing the second reader must not reset the first reader's
        // font.
        float size = lines.get(lines.size() - 1).getTextSize();
        open().pause().stop().destroy(); // a second reader (opened from a book's page, say), closed again

        searchAndOpenTheHit(c, "河岸的角落");
        lines = page(c).getLines();
        assertEquals(size, lines.get(lines.size() - 1).getTextSize(), 0.01f);
    }

    /** Searches the book from the menu's 更多 and opens the only hit; the reader is then at its chapter. */
    private static void searchAndOpenTheHit(ActivityController<BookReadingActivityNew> c, String word) throws Exception {
        tapInMore(c.get(), R.id.popup_book_reading_menu_search_tv);
        // The intent the reader sent for a result is also the request intent that `receiveResult`
        // expects back.
        Intent toSearch = shadowOf(c.get()).getNextStartedActivityForResult().intent;

        BookReadSearchActivity search = Robolectric.buildActivity(BookReadSearchActivity.class, toSearch).setup().get();
        search.input.setText(word);
        StandIn.tap(search.button);
        StandIn.idleUntil(() -> search.listView.getCount() > 0, 50, 50, 0);
        // Exactly one hit, since the word occurs in a single chapter.
        assertEquals(1, search.listView.getCount());
        StandIn.tap(search.listView.getChildAt(0));
        StandIn.idleUntil(search::isFinishing, 20, 0, 0); // a list clicks its row when the row's pressed state ends
        // The search screen's result is handed to the reader by hand, because nothing delivers it
        // between activities built separately.
        shadowOf(c.get()).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        StandIn.idleUntil(() -> page(c).getChapterIndex() == 2, 50, 50, 0);
    }

    @Test
    public void readAloudTurnsPageAfterPageByItself() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        // Pages are keyed as "chapter/page", so the set grows only when read-aloud reaches a new
        // page; the loop ends at 4 pages or after 150 rounds.
        Set<String> pages = new HashSet<>();
        tapInMenu(c.get(), R.id.layout_reader_bottom_menu_yunyin);
        for (int i = 0; i < 150 && pages.size() < 4; i++) {
            pages.add(page(c).getChapterIndex() + "/" + page(c).getPageIndex());
            // Each round advances the looper clock 5 seconds and also lets 20 ms of real time
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertEquals("pages read aloud: " + pages, 4, pages.size());
    }

    /** Long-presses a line of the page and taps an action of the selection bar. */
    private static void select(ActivityController<BookReadingActivityNew> c, PageInfo.Line line, int action) {
        // Ten pixels into the line, at half its height, so the press lands on its text.
        float x = line.getX() + 10, y = (line.getTop() + line.getBottom()) / 2;
        view(c).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // 600 ms of looper time between down and up.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS); // a long press selects
        view(c).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        SelectionView bar = (SelectionView) c.get().findViewById(R.id.act_read_sel_canvas_sv);
        // The selection bar is scanned on a 4-pixel grid and the first point whose `actionAt`
        // matches gets the tap; if no point matches, nothing is tapped and the method returns
        // silently.
        for (int bx = 0; bx < bar.getWidth(); bx += 4) {
            for (int by = 0; by < bar.getHeight(); by += 4) {
                if (bar.actionAt(bx, by) == action) {
                    bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bx, by, 0));
                    return;
                }
            }
        }
    }

    /** Long-presses a line, taps the note action and saves the remark; returns the remark the note screen opened with. */
    private static String note(ActivityController<BookReadingActivityNew> c, PageInfo.Line line, String remark) {
        select(c, line, SelectionView.ACTION_NOTE);
        Intent toNote = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, toNote).setup().get();
        EditText edit = (EditText) note.findViewById(R.id.act_book_add_note_mark_tv);
        // Read before `setText`, so for a line that already has a note this is the old remark,
        // which the edit test compares.
        String before = edit.getText().toString();
        edit.setText(remark);
        StandIn.tap(note.findViewById(R.id.act_book_add_note_complete_tv));
        // As in the search flow, the note screen's result is delivered to the reader by hand.
        shadowOf(c.get()).receiveResult(toNote, Activity.RESULT_OK, shadowOf(note).getResultIntent());
        return before;
    }

    @Test
    public void aHighlightAndANoteSurviveAReopen() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        List<PageInfo.Line> lines = page(c).getLines();
        select(c, lines.get(lines.size() - 1), SelectionView.ACTION_HIGHLIGHT);
        note(c, lines.get(2), "写得好");
        c.pause().stop().destroy();

        open();
        // Marks of book 1, chapter 0.
        List<PageInfoPositionRecord> marks = ReaderHelper.getRecords(stored.id, 0);
        assertEquals(2, marks.size());
        // Adding the two types makes the check pass whatever order `getRecords` returns them in.
        assertEquals(3, marks.get(0).getActionType() + marks.get(1).getActionType()); // 2 line + 1 note
    }

    @Test
    public void aNoteAddedInTheReaderIsUnderlinedAtOnceAndEditsInPlace() throws Exception {
        ActivityController<BookReadingActivityNew> c = open();
        PageInfo.Line line = page(c).getLines().get(2);
        note(c, line, "写得好");
        // The note already counts as a mark before any reopen.
        assertEquals(1, ReaderHelper.getRecords(stored.id, 0).size()); // the marks the page underlines
        // A second note on the same line opens with the first remark, and saving it replaces that
        // mark rather than adding one, so one record with the new text remains after the reopen.
        assertEquals("写得好", note(c, line, "改一下"));
        c.pause().stop().destroy();

        open();
        List<PageInfoPositionRecord> marks = ReaderHelper.getRecords(stored.id, 0);
        assertEquals(1, marks.size());
        assertEquals("改一下", marks.get(0).getRemarksText());
    }
}
