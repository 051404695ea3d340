package com.pelverix.activity;

import static com.pelverix.activity.BookDetailsActivityTest.idleUntil;
import static com.pelverix.activity.BookDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.ShelfStore;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.Store;

// Stand-in book 2 sells c2003-c2005 at 10 gold each, book 3 is a VIP book (c3002 on paid), book 4 is sold whole
// (50 gold); u1001 starts with no gold.
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1001");

    /**
     * Looks the record up afresh on each call, so assertions see the balance left by purchases.
     */
    private Store.User user() {
        return standIn.server.store().user("u1001");
    }

    /** The details page of book n, put on the shelf: its add button then offers batch or whole-book download. */
    private BookDetailsActivity onShelf(int n, final String buttonText) throws Exception {
        final Store.Book b = standIn.server.store().books.get(DataSet.bookId(n));
        Intent it = BookDetailsActivity.buildIntentWithTitle(RuntimeEnvironment.getApplication(), b.id, b.title, "test");
        final BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, it).setup().get();
        // Waits until the add button is enabled and still reads 加入书架, meaning the page has loaded
        // and the book is not yet on the shelf.
        idleUntil(() -> a.findViewById(R.id.act_detail_bottom_layout_add_shelf).isEnabled() && "加入书架".equals(text(a, R.id.act_detail_bottom_layout_add_text)));
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        // After the tap, the same button changes its label to buttonText, which shows which
        // download offer the book has.
        idleUntil(() -> buttonText.equals(text(a, R.id.act_detail_bottom_layout_add_text)));
        return a;
    }

    private static boolean downloaded(int book, String... chapterIds) {
        for (String id : chapterIds) {
            // A file of 10 bytes or less counts as not downloaded, and so does a missing file,
            // whose length reads 0. One such chapter makes the whole result false.
            if (new File(PathUtil.getChapterFilePath(DataSet.bookId(book), id)).length() <= 10) {
                return false;
            }
        }
        return true;
    }

    private static ActivityController<BookReadingActivityNew> reader(int n) throws Exception {
        // The book is read back through ShelfStore so the reader gets the shelf's Book object.
        // get(0) expects the id to be found.
        Book book = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(n))).get(0);
        Intent intent = BookReadingActivityNew.newIntent(RuntimeEnvironment.application, book);
        // Opening at index 0 lets the wait below match chapter 0.
        intent.putExtra("book_index", 0);
        final ActivityController<BookReadingActivityNew> c = Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup();
        idleUntil(() -> chapterShown(c) == 0);
        return c;
    }

    private static int chapterShown(ActivityController<BookReadingActivityNew> c) {
        PageInfo p = view(c).getCurPageInfo();
        // Returns -1 while no page is laid out yet, which keeps the waits in reader and
        // nextChapterTo polling.
        return p == null ? -1 : p.getChapterIndex();
    }

    private static SimpleReaderView view(ActivityController<BookReadingActivityNew> c) {
        return (SimpleReaderView) c.get().findViewById(R.id.act_book_reading_layout);
    }

    /** Taps "next chapter" until the reader shows chapter index or starts another screen (returned). */
    private static Intent nextChapterTo(ActivityController<BookReadingActivityNew> c, int index) throws Exception {
        // Runs at most 150 rounds of 100 ms of looper time plus 50 ms of real sleep. The loop
        // stops as soon as the target chapter shows or any screen has been started.
        for (int i = 0; i < 150 && chapterShown(c) != index && shadowOf(c.get()).peekNextStartedActivity() == null; i++) {
            // The next-chapter control is tapped only every tenth round, which gives the reader
            // ten idle rounds to load before the next tap.
            if (i % 10 == 0) {
                BookReadingActivityNewTest.tapInMenu(c.get(), R.id.layout_reader_progress_chapter_next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Returns null when the loop ended on the target chapter or at the cap.
        // getNextStartedActivity also removes the intent it returns.
        return shadowOf(c.get()).getNextStartedActivity();
    }

    @Test
    public void vipUserReadsAVipBooksChapterWithoutPaying() throws Exception {
        // VIP stays valid for one day from now: 24 × 3600 × 1000 ms.
        standIn.server.setVip("u1001", System.currentTimeMillis() + 24 * 3600 * 1000L);
        Robolectric.setupService(SettingService.class); // the start's sync (SupperApplication starts the service)
        // Waits until the synced VIP state has reached the app, before the reader opens.
        idleUntil(() -> UserUtil.getVipInfo().getVipFreeTime() > 0);
        ActivityController<BookReadingActivityNew> c = reader(3);
        // Null means no purchase screen was started on the way to chapter 1.
        assertNull(nextChapterTo(c, 1));
        assertEquals(1, chapterShown(c));
        assertEquals(0, user().gold);
        // As a VIP, u1001 keeps zero gold and buys no chapters.
        assertTrue(user().boughtChapters.isEmpty());
    }

    @Test
    public void batchBuyingThreeChaptersChargesTheSumAndDownloadsThem() throws Exception {
        // 100 gold covers three chapters at 10 each, and 100 − 30 leaves the 70 checked below.
        standIn.server.creditGold("u1001", 100);
        final BookDetailsActivity a = onShelf(2, "批量下载");
        // A second tap on the same button, which now reads 批量下载, opens the batch purchase panel.
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        idleUntil(() -> a.findViewById(R.id.act_signle_buy_buy_btn).isShown());
        assertEquals("已选：3章", text(a, R.id.act_signle_buy_buy_count));
        assertEquals("30金币", text(a, R.id.act_signle_buy_buy_price_new));
        StandIn.tap(a.findViewById(R.id.act_signle_buy_buy_btn));
        // Waits for both the chapter files and the end of the activity's buying flag, so the toast
        // and the balance are final.
        idleUntil(() -> downloaded(2, "c2003", "c2004", "c2005") && !a.buying);
        assertEquals(70, user().gold);
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagingIntoAPaidChapterOpensThePurchaseScreen() throws Exception {
        ActivityController<BookReadingActivityNew> c = reader(2);
        // Turns pages forward for up to 200 rounds, until the reader starts another screen. Paging
        // on from chapter 0 of book 2 has to reach c2003, its first paid chapter.
        for (int i = 0; i < 200 && shadowOf(c.get()).peekNextStartedActivity() == null; i++) {
            view(c).turnPage(true);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        Intent buy = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SignleBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("c2003", ((OnLineChapterInfo) buy.getSerializableExtra("chapter")).getId());
    }

    @Test
    public void aSecondReaderOpensThePurchaseScreenWhileTheFirstOnesIsOpen() throws Exception {
        // Each call builds a new reader of book 2 and pages toward chapter index 2. The second
        // reader must still start the purchase screen while the first reader remains alive.
        Intent first = nextChapterTo(reader(2), 2);
        assertEquals(SignleBuyActivity.class.getName(), first.getComponent().getClassName());
        Intent second = nextChapterTo(reader(2), 2);
        assertEquals(SignleBuyActivity.class.getName(), second.getComponent().getClassName());
    }

    /** Buys book 4 through its whole-book sheet, which shows sheetPrice; the stand-in then leaves goldLeft. */
    private void buyBook4(String sheetPrice, int goldLeft) throws Exception {
        // book 4 as a new device has it: nothing bought, no chapters kept (tests of this class share memory and files)
        ChapterStatusCodes.put(Collections.<String>emptyList(), DataSet.bookId(4));
        // Removes the whole directory that holds the chapter file of c4001.
        IOUtil.deleteFile(new File(PathUtil.getChapterFilePath(DataSet.bookId(4), "c4001")).getParentFile());
        final BookDetailsActivity a = onShelf(4, "全本下载");
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        // The whole-book sheet is a child view of the details page, so its price and button are
        // looked up on the same activity.
        idleUntil(() -> a.findViewById(R.id.act_signle_buy_include_child_buy_dialog).isShown());
        assertEquals(sheetPrice, text(a, R.id.act_signle_buy_buy_price_new_2));
        StandIn.tap(a.findViewById(R.id.act_signle_buy_buy_btn_2));
        // Done once the server records book 4 as bought and the details button reads 已在书架.
        idleUntil(() -> user().boughtBooks.contains(DataSet.bookId(4)) && "已在书架".equals(text(a, R.id.act_detail_bottom_layout_add_text)));
        assertEquals(goldLeft, user().gold);
    }

    @Test
    public void wholeBookSheetBuysTheBookForItsPrice() throws Exception {
        // 60 gold minus the 50 gold price leaves the 10 checked.
        standIn.server.creditGold("u1001", 60);
        StandIn.login("u1001"); // the sheet shows the balance the app knows
        buyBook4("50金币", 10);
    }

    @Test
    public void vipUserBuysTheWholeBookForThePriceTheSheetShows() throws Exception {
        standIn.server.setVip("u1001", System.currentTimeMillis() + 24 * 3600 * 1000L);
        standIn.server.creditGold("u1001", 60);
        StandIn.login("u1001");
        Robolectric.setupService(SettingService.class); // the start's sync brings the VIP state
        idleUntil(() -> UserUtil.getVipInfo().getVipFreeTime() > 0);
        // VIP pays 8折, which is 80% of 50, or 40 gold, so 60 − 40 leaves 20.
        buyBook4("40金币 （VIP专享8折优惠）", 20);
    }
}
