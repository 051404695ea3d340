/*
 * Exercises the cartoon reader for book 6 against the session's server. Before each test, setUp
 * removes the read record and the downloaded chapter and picture files left by earlier tests in
 * the same JVM. open builds the activity, sets its requested orientation before setup, and idles
 * until the private page adapter, read by reflection, has items. The tests then cover paging
 * across chapters, restoring the position, jumping and buying through the chapter drawer, the read
 * mode and rotate switches, brightness, the end-of-book footer, reading-time logging and offline
 * reading of a downloaded chapter.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.core.sdk.ui.menu.MenuDrawer;
import com.pelverix.StandIn;
import com.pelverix.cartoon.CartoonPageAdapter;
import com.pelverix.cartoon.CartoonReaderView;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.DataSet;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CartoonReadingActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    /**
     * The server's record for book 6, used for its id and for each chapter's page count, price and
     * id.
     */
    private Store.Book stored;
    /**
     * The app's Book for the same id, fetched once per test and reused by every open call.
     */
    private Book book;

    @Before
    public void setUp() throws Exception {
        stored = standIn.server.store().books.get(DataSet.bookId(6));
        // the reading position, chapters and pictures kept by an earlier test of this JVM
        new ReadRecordDao(new DatabaseHelperProvider(RuntimeEnvironment.getApplication())).deleteByBookId(stored.id);
        for (String dir : new String[]{PathUtil.getChapterFilePath(stored.id, ""), PathUtil.getCartoonImageDir(stored.id)}) {
            java.io.File[] files = new java.io.File(dir).listFiles();
            // listFiles gives null for a directory that does not exist, and the loop treats that
            // as nothing to delete.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    private ActivityController<CartoonReadingActivity> open() throws Exception {
        // A null chapter id opens the reader through createIntent, which resumes from any saved
        // position.
        return open(null);
    }

    private ActivityController<CartoonReadingActivity> open(String chapterId) throws Exception {
        if (book == null) {
            book = ShelfStore.fetchBooks(Collections.singletonList(stored.id)).get(0);
        }
        Intent intent = chapterId == null ? CartoonReadingActivity.createIntent(RuntimeEnvironment.application, book)
                : CartoonReadingActivity.createIntentFromChapter(RuntimeEnvironment.application, book, chapterId);
        ActivityController<CartoonReadingActivity> c = Robolectric.buildActivity(CartoonReadingActivity.class, intent);
        // the screen comes up in the orientation it asks for (a device recreates it after the request)
        c.get().setRequestedOrientation(UserUtil.isLandscape() ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        c.setup();
        // Waits up to 100 rounds of 50 ms for the first pages to reach the adapter.
        for (int i = 0; i < 100 && adapter(c).getItemCount() == 0; i++) {
            idle();
        }
        return c;
    }

    private static CartoonPageAdapter adapter(ActivityController<CartoonReadingActivity> c) throws Exception {
        // The adapter is a private field, so it is read by reflection.
        java.lang.reflect.Field f = CartoonReadingActivity.class.getDeclaredField("adapter");
        f.setAccessible(true);
        return (CartoonPageAdapter) f.get(c.get());
    }

    private static android.support.v7.widget.RecyclerView reader(ActivityController<CartoonReadingActivity> c) {
        return c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_reader);
    }

    /**
     * The index of the first item on screen, used as the reading position.
     */
    private static int firstVisible(ActivityController<CartoonReadingActivity> c) {
        return ((android.support.v7.widget.LinearLayoutManager) reader(c).getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Taps a control of the reader's menu, opening the menu first by a tap at the middle of the page. */
    private static void tapInMenu(ActivityController<CartoonReadingActivity> c, int id) {
        View menu = c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_bottom_nav);
        // Up to three taps on the page, which is enough when a guide takes the first tap before
        // the menu opens.
        for (int i = 0; i < 3 && !menu.isShown(); i++) {
            StandIn.tap(reader(c)); // a first-run guide closes on the first tap
        }
        StandIn.tap(c.get().findViewById(id));
    }

    /** Opens the chapter drawer (目录 in the menu) and taps the third chapter. */
    private static void tapChapterThree(ActivityController<CartoonReadingActivity> c) throws Exception {
        ListView chapters = (ListView) c.get().findViewById(com.pelverix.R.id.act_simple_list_view);
        // The drawer's chapter list fills asynchronously, and row 2 must exist before it is
        // tapped.
        for (int i = 0; i < 50 && chapters.getCount() < 3; i++) {
            idle();
        }
        tapInMenu(c, com.pelverix.R.id.cartoon_reading_content_dir);
        idle();
        StandIn.tapRow(chapters, 2);
        StandIn.idle(3, 0); // the list clicks the row when its pressed state ends
        // The drawer must close once a chapter is chosen.
        assertFalse("the drawer stays open over the chapter", ((MenuDrawer) c.get().findViewById(com.pelverix.R.id.act_cartoon_menu_drawer)).isMenuVisible());
    }

    /** Taps the third chapter in the drawer's chapter list; waits for its buy page (a user without gold). */
    private static void jumpToChapterThree(ActivityController<CartoonReadingActivity> c) throws Exception {
        tapChapterThree(c);
        CartoonPageAdapter a = adapter(c);
        // A paid chapter that is not bought arrives as an OnLineChapterInfo item instead of
        // Cartoon pages.
        for (int i = 0; i < 100 && !(a.getItemCount() > 0 && a.getItem(0).getData() instanceof OnLineChapterInfo); i++) {
            idle();
        }
        // The buy button is inflated after that item arrives, so the test waits for it separately.
        for (int i = 0; i < 50 && c.get().findViewById(com.pelverix.R.id.widget_buy_view_chapter_btn) == null; i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        StandIn.idle(1, 50);
    }

    @Test
    public void opensAtFirstPageOfFirstChapterWithItsImages() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        CartoonPageAdapter a = adapter(c);
        // The adapter holds one item per page, so the first chapter fills exactly its page count.
        assertEquals(stored.chapters.get(0).pages, a.getItemCount());
        com.pelverix.model.Cartoon first = (com.pelverix.model.Cartoon) a.getItem(0).getData();
        assertEquals(0, first.getChapterIndex());
        assertEquals(0, first.getPageIndex());
        // Picture URLs point at the session's server.
        assertTrue(first.getUrl(), first.getUrl().startsWith(standIn.server.baseUrl()));
        assertTrue("no page on screen", reader(c).getChildCount() > 0 && reader(c).getChildAt(0).getHeight() > 0);
    }

    @Test
    public void scrollingToTheEndOfAChapterContinuesIntoTheNext() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        CartoonPageAdapter a = adapter(c);
        android.support.v7.widget.RecyclerView reader = reader(c);
        int pages = stored.chapters.get(0).pages;
        // Scrolls to the last item until the adapter grows past the first chapter's pages, which
        // means the next chapter was appended.
        for (int i = 0; i < 100 && a.getItemCount() <= pages; i++) {
            reader.smoothScrollToPosition(a.getItemCount() - 1);
            idle();
        }
        // Index pages is the first item after chapter 0's pages, so it is page 0 of chapter 1.
        com.pelverix.model.Cartoon next = (com.pelverix.model.Cartoon) a.getItem(pages).getData();
        assertEquals(1, next.getChapterIndex());
        assertEquals(0, next.getPageIndex());
    }

    @Test
    public void reopeningReturnsToTheSamePage() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        reader(c).smoothScrollToPosition(2);
        // Waits for the scroll to settle past item 0 before reading the position.
        StandIn.idleUntil(() -> reader(c).getScrollState() == RecyclerView.SCROLL_STATE_IDLE && firstVisible(c) > 0);
        int page = firstVisible(c);
        c.pause().stop().destroy();
        ActivityController<CartoonReadingActivity> again = open();
        // The reopened reader must return to the same first visible item, restored from the saved
        // read record.
        StandIn.idleUntil(() -> firstVisible(again) == page);
    }

    @Test
    public void theDrawerJumpsToChapterThree() throws Exception {
        // 10 gold is credited before the jump, so the paid third chapter can be bought as it
        // loads.
        standIn.server.creditGold("u1001", 10);
        StandIn.login("u1001");
        ActivityController<CartoonReadingActivity> c = open();
        tapChapterThree(c);
        CartoonPageAdapter a = adapter(c);
        for (int i = 0; i < 100 && !(a.getItemCount() > 0 && ((Cartoon) a.getItem(0).getData()).getChapterIndex() == 2); i++) {
            idle();
        }
        // the third chapter is paid: the user's gold buys it on the way
        assertEquals(2, ((Cartoon) a.getItem(0).getData()).getChapterIndex());
        assertEquals(stored.chapters.get(2).pages, a.getItemCount());
        // The balance drops by exactly that chapter's price.
        assertEquals(10 - stored.chapters.get(2).coin, standIn.server.store().user("u1001").gold);
    }

    @Test
    public void buyingAPaidChapterTakesItsPriceAndShowsItsPages() throws Exception {
        // u1001 has no gold here, so the third chapter shows its buy page.
        StandIn.login("u1001");
        ActivityController<CartoonReadingActivity> c = open();
        jumpToChapterThree(c);
        assertEquals(stored.chapters.get(2).id, ((OnLineChapterInfo) adapter(c).getItem(0).getData()).getId());
        StandIn.tap(c.get().findViewById(com.pelverix.R.id.widget_buy_view_chapter_btn));
        // no gold: the recharge panel opens and nothing is bought
        StandIn.idleUntil(() -> c.get().findViewById(com.pelverix.R.id.r2a_buy_child_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, standIn.server.store().user("u1001").gold);
        standIn.server.creditGold("u1001", 10);
        // Pause then resume makes the buy page reload the balance after the credit.
        c.pause().resume();
        // the buy page shows the balance reloaded on resume
        StandIn.idleUntil(() -> "购买本章".equals(((android.widget.TextView) c.get().findViewById(com.pelverix.R.id.widget_buy_view_chapter_btn)).getText().toString()));
        StandIn.tap(c.get().findViewById(com.pelverix.R.id.r2a_buy_close_tv)); // the recharge panel closes over the buy page
        // With 10 gold, tapping buy again replaces the buy item with the chapter's Cartoon pages.
        StandIn.tap(c.get().findViewById(com.pelverix.R.id.widget_buy_view_chapter_btn));
        CartoonPageAdapter a = adapter(c);
        for (int i = 0; i < 100 && !(a.getItemCount() > 0 && a.getItem(0).getData() instanceof Cartoon); i++) {
            idle();
        }
        assertEquals(10 - stored.chapters.get(2).coin, standIn.server.store().user("u1001").gold);
        assertEquals(2, ((Cartoon) a.getItem(0).getData()).getChapterIndex());
    }

    @Test
    public void theReadModeSwitchesBetweenSidewaysAndDownwardScrolling() throws Exception {
        // The landscape setting starts the reader with sideways scrolling, and the read-mode
        // control switches it to downward.
        UserUtil.setLandscape(true); // the screen mode that offers both scroll directions
        ActivityController<CartoonReadingActivity> c = open();
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) reader(c).getLayoutManager()).getOrientation());
        tapInMenu(c, com.pelverix.R.id.cartoon_reading_content_read_mode);
        StandIn.idleUntil(() -> ((LinearLayoutManager) reader(c).getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL);
        c.pause().stop().destroy();
        // A fresh reader opens with vertical scrolling, so the chosen mode was saved.
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) reader(open()).getLayoutManager()).getOrientation());
    }

    @Test
    public void theRotateButtonTurnsTheScreenAndItsScrolling() throws Exception {
        ActivityController<CartoonReadingActivity> c = open(); // sideways screen, downward scrolling
        // A reader opened with the default setting scrolls downward.
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) reader(c).getLayoutManager()).getOrientation());
        tapInMenu(c, com.pelverix.R.id.cartoon_reading_content_orientation);
        // Rotating requests portrait, and the reader rebuilt by open then scrolls sideways.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
        c.pause().stop().destroy(); // the device recreates the screen upright
        c = open();
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) reader(c).getLayoutManager()).getOrientation());
    }

    @Test
    public void theBrightnessSliderDimsThePagesAndIsKept() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        tapInMenu(c, com.pelverix.R.id.cartoon_reading_content_light);
        SeekBar light = (SeekBar) c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_bottom_light_progress);
        assertEquals(View.VISIBLE, c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_bottom_change_light).getVisibility());
        light.setProgress(20);
        // setProgress alone is not reported as a user change, so the listener is called with
        // fromUser true.
        c.get().onProgressChanged(light, 20, true); // the user's drag
        c.get().onStopTrackingTouch(light);
        View cover = c.get().findViewById(com.pelverix.R.id.cartoon_content_cover_panel);
        // Progress 20 gives the cover panel alpha 0.4, and both values must survive a reopen.
        assertEquals(0.4f, cover.getAlpha(), 0.001f);
        c.pause().stop().destroy();
        c = open();
        assertEquals(0.4f, c.get().findViewById(com.pelverix.R.id.cartoon_content_cover_panel).getAlpha(), 0.001f);
        assertEquals(20, ((SeekBar) c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_bottom_light_progress)).getProgress());
    }

    @Test
    public void theEndOfTheBookShowsRecommendedBooks() throws Exception {
        standIn.server.creditGold("u1001", 10);
        StandIn.login("u1001");
        // Opens at chapter index 1, so only the paid chapter 2 is left before the end.
        ActivityController<CartoonReadingActivity> c = open(stored.chapters.get(1).id);
        CartoonPageAdapter a = adapter(c);
        CartoonReaderView reader = (CartoonReaderView) reader(c);
        // Scrolls to the last item every tenth round, for up to 200 rounds, until the end footer
        // exists.
        for (int i = 0; i < 200 && reader.getLastFooterView() == null; i++) {
            if (i % 10 == 0) reader.smoothScrollToPosition(a.getItemCount() - 1);
            idle();
        }
        // the paid last chapter was bought on the way in (the user has the gold)
        assertEquals(2, ((Cartoon) a.getItem(a.getItemCount() - 1).getData()).getChapterIndex());
        RecyclerView likes = (RecyclerView) reader.getLastFooterView().findViewById(com.pelverix.R.id.cartoon_reader_end_recommend_other_like);
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertTrue(likes.getAdapter().getItemCount() > 0);
    }

    @Test
    public void readingTimeIsLoggedToTheServer() throws Exception {
        StandIn.login("u1001");
        ActivityController<CartoonReadingActivity> c = open();
        // 130 s of reading go by (the reader counts wall-clock time since the pages were shown)
        java.lang.reflect.Field f = CartoonReadingActivity.class.getDeclaredField("lastResumeTime");
        f.setAccessible(true);
        java.util.concurrent.atomic.AtomicLong shown = (java.util.concurrent.atomic.AtomicLong) f.get(c.get());
        assertTrue(shown.get() > 0);
        // Moving the start 130 000 ms back makes the pause see 130 s of reading.
        shown.addAndGet(-130_000L);
        c.pause();
        Integer seconds = null;
        // The pause sends the time in the background, so the test polls the server's per-book
        // seconds.
        for (int i = 0; i < 50 && (seconds = standIn.server.store().user("u1001").bookReadSeconds.get(stored.id)) == null; i++) {
            idle();
        }
        // At least 120 of the 130 seconds must be logged.
        assertTrue(String.valueOf(seconds), seconds != null && seconds >= 120);
    }

    @Test
    public void aDownloadedChapterIsReadWithoutTheServer() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        CartoonPageAdapter a = adapter(c);
        int pages = stored.chapters.get(0).pages;
        // Scrolls until the second chapter (index 1) is appended after the first, which downloads
        // it.
        for (int i = 0; i < 100 && a.getItemCount() <= pages; i++) {
            reader(c).smoothScrollToPosition(a.getItemCount() - 1);
            idle();
        }
        // scrolling into the second chapter downloads it (ChapterDownloadTask): its text and its pictures
        Cartoon last = null; // chapter 2's last page (a preloaded chapter 3 shows as its buy page after it)
        // Walks back from the last item, skipping buy-page items, to the last picture page.
        for (int i = a.getItemCount() - 1; last == null; i--) {
            last = a.getItem(i).getData() instanceof Cartoon ? (Cartoon) a.getItem(i).getData() : null;
        }
        java.io.File picture = new java.io.File(com.pelverix.core.ChapterImageDownloadTask.getImagePath(stored.id, last.getUrl()));
        // Waits for that picture's file to be written to disk.
        for (int i = 0; i < 100 && !picture.isFile(); i++) {
            idle();
        }
        c.pause().stop().destroy();
        // With the server stopped, anything loaded after this point must come from the downloaded
        // files.
        standIn.server.stop();
        c = open(stored.chapters.get(1).id);
        a = adapter(c);
        assertTrue(a.getItemCount() >= pages);
        assertEquals(1, ((Cartoon) a.getItem(0).getData()).getChapterIndex());
        // Items 0 through pages - 1 all belong to chapter index 1; the assertions check the first
        // and the last of them.
        assertEquals(1, ((Cartoon) a.getItem(pages - 1).getData()).getChapterIndex());
        assertTrue(picture.isFile());
    }
}
