/*
 * Buys paid chapters of book 2 through the reading screen. The buyScreen helper pages forward with
 * "next chapter" until the reader starts the purchase activity, then builds that activity from the
 * queued intent. The first test follows a user with no gold through the recharge flow (pay type,
 * then amount level) to an unpaid order and checks that nothing is charged. The second test buys
 * with credited gold and lets auto-buy take the next chapter while paging. The third test shows
 * that one account's purchase does not unlock the chapter for another account.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import standin.DataSet;

// Stand-in book 2 sells chapters from index 2 on at 10 gold each; user u1001 starts with no gold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class BuyChapterTest {
    /**
     * Starts the session logged in as u1001.
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1001");

    /**
     * Loads book n through ShelfStore and opens the reader at book_index 0, so paging forward
     * reaches the paid chapter index 2.
     */
    private static ActivityController<BookReadingActivityNew> reader(int n) throws Exception {
        Book book = ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(n))).get(0);
        Intent intent = BookReadingActivityNew.newIntent(RuntimeEnvironment.application, book);
        intent.putExtra("book_index", 0);
        return Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup();
    }

    /** Goes on with "next chapter" to the first paid chapter (index 2): the purchase screen opens. */
    private SignleBuyActivity buyScreen(ActivityController<BookReadingActivityNew> c) throws Exception {
        // Up to 150 idle rounds of 50 ms, tapping "next" every tenth round, until the reader
        // queues an activity start.
        for (int i = 0; i < 150 && shadowOf(c.get()).peekNextStartedActivity() == null; i++) {
            if (i % 10 == 0) {
                BookReadingActivityNewTest.tapInMenu(c.get(), R.id.layout_reader_progress_chapter_next);
            }
            StandIn.idle(1, 50);
        }
        // getNextStartedActivity takes the queued intent, so a later peek in the same test only
        // sees starts made after this point.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(SignleBuyActivity.class.getName(), next.getComponent().getClassName());
        SignleBuyActivity b = Robolectric.buildActivity(SignleBuyActivity.class, next).setup().get();
        // Waits for the purchase screen's background loads, such as the price and balance, before
        // the caller taps it.
        StandIn.idleUntilTasksDone(b);
        return b;
    }

    private int gold() {
        // Reads the balance from the server's store rather than from the app, so it reflects what
        // was actually charged.
        return standIn.server.store().user("u1001").gold;
    }

    @Test
    public void noGoldOpensTheRechargePanelAndChoosingAPayTypeChargesNothing() throws Exception {
        ActivityController<BookReadingActivityNew> c = reader(2);
        SignleBuyActivity b = buyScreen(c);
        StandIn.tap(b.findViewById(R.id.widget_buy_view_chapter_btn));
        // With 0 gold, tapping buy opens the recharge panel instead of charging.
        StandIn.idleUntil(() -> b.findViewById(R.id.r2a_buy_child_layout).getVisibility() == View.VISIBLE);
        StandIn.tap(b.findViewById(R.id.r2a_buy_more_tv));
        R1Activity r1 = Robolectric.buildActivity(R1Activity.class, shadowOf(b).getNextStartedActivity()).setup().get();
        ListView types = (ListView) r1.findViewById(R.id.act_goldcoin_recharge_pay_type_sgv);
        StandIn.idleUntil(() -> types.getCount() > 0, 50, 50, 0);
        StandIn.idle(1, 0);
        StandIn.tap(types.getChildAt(0));
        // Polls in short rounds because the row click only fires after the pressed state ends.
        StandIn.idleUntil(() -> shadowOf(r1).peekNextStartedActivity() != null, 20, 0, 0); // a list clicks its row when the row's pressed state ends
        R2Activity r2 = Robolectric.buildActivity(R2Activity.class, shadowOf(r1).getNextStartedActivity()).setup().get();
        ListView levels = (ListView) r2.findViewById(R.id.act_r2_levels_lv);
        StandIn.idleUntil(() -> levels.getCount() > 0, 50, 50, 0);
        StandIn.idle(1, 0);
        StandIn.tap(levels.getChildAt(0));
        TextView order = (TextView) r2.findViewById(R.id.act_r2_order_tv);
        // The order text ending in "，待支付" marks an order created but not paid.
        StandIn.idleUntil(() -> order.getText().toString().endsWith("，待支付"));
        assertEquals(0, gold());
        // Hands the reader a cancelled result as if the purchase screen had closed, then idles so
        // the reader handles it.
        shadowOf(c.get()).receiveResult(new Intent(c.get(), SignleBuyActivity.class), android.app.Activity.RESULT_CANCELED, null);
        StandIn.idle(5, 50);
    }

    @Test
    public void creditedGoldBuysTheChapterAndWithAutoBuyPagingBuysTheNext() throws Exception {
        // 100 gold at 10 per chapter: buying chapter 2 leaves 90, and the auto-bought chapter 3
        // leaves 80.
        standIn.server.creditGold("u1001", 100);
        ActivityController<BookReadingActivityNew> c = reader(2);
        SignleBuyActivity b = buyScreen(c);
        assertTrue(((CheckBox) b.findViewById(R.id.widget_buy_view_auto_check_box)).isChecked()); // 自动购买下一章
        StandIn.tap(b.findViewById(R.id.widget_buy_view_chapter_btn));
        // A successful buy finishes the purchase screen, and its result is then passed back to the
        // reader.
        StandIn.idleUntil(() -> b.isFinishing(), 50, 50, 0);
        assertEquals(90, gold());
        shadowOf(c.get()).receiveResult(new Intent(c.get(), SignleBuyActivity.class),
                shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        SimpleReaderView v = (SimpleReaderView) c.get().findViewById(R.id.act_book_reading_layout);
        StandIn.idleUntil(() -> v.getCurPageInfo() != null && v.getCurPageInfo().getChapterIndex() == 2, 50, 50, 0);
        assertEquals(2, v.getCurPageInfo().getChapterIndex());
        // Turns pages forward, at most 200 times, until chapter 3 is reached or a screen start is
        // queued.
        for (int i = 0; i < 200 && v.getCurPageInfo().getChapterIndex() == 2 && shadowOf(c.get()).peekNextStartedActivity() == null; i++) {
            v.turnPage(true);
            StandIn.idle(1, 30);
        }
        // No purchase screen opened for chapter 3, so the ticked auto-buy box bought it while
        // paging.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertEquals(3, v.getCurPageInfo().getChapterIndex());
        assertEquals(80, gold());
    }

    @Test
    public void aChapterOneAccountBoughtShowsItsBuyButtonToTheNextAccount() throws Exception {
        // u1002 is credited and buys chapter 2, then the temp user opens the same chapter.
        standIn.server.creditGold("u1002", 100);
        StandIn.login("u1002");
        SignleBuyActivity a = buyScreen(reader(2));
        StandIn.tap(a.findViewById(R.id.widget_buy_view_chapter_btn));
        StandIn.idleUntil(() -> a.isFinishing()); // bought by u1002
        StandIn.login(""); // the device's temp user
        SignleBuyActivity b = buyScreen(reader(2));
        // The buy button shows again because the purchase belongs to u1002 only.
        assertTrue(b.findViewById(R.id.widget_buy_view_chapter_btn).isShown());
    }
}
