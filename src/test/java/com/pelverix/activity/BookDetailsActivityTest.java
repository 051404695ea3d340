/*
 * Exercises the book detail screen against the session server's store. It covers a free book's
 * fields and tags, review stars, adding to the shelf, opening the reader, the paid purchase with
 * its recharge, collecting, and tag browsing. open builds the screen for a DataSet book and waits
 * until the title shows and the shelf button is enabled, which the tests treat as loaded.
 * Assertions read either on-screen text through the texts walker or the store's record of the user
 * kept in setUp, which the app's requests change.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.DataSet;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(""); // the device's temp user, as the start logs it in: no gold
    /**
     * The store's own record of the logged-in user; tests read its shelf, gold, boughtBooks and
     * collects after acting on the screen.
     */
    private Store.User user;

    @Before
    public void setUp() {
        // JUnit runs the rule around @Before, so UserUtil already holds the session's user and its
        // ID finds the matching store record.
        user = standIn.server.store().users.get(UserUtil.getUser().getUserID());
    }

    private BookDetailsActivity open(int n) throws Exception {
        final Store.Book b = standIn.server.store().books.get(DataSet.bookId(n));
        Intent it = BookDetailsActivity.buildIntentWithTitle(RuntimeEnvironment.getApplication(), b.id, b.title, "test");
        final BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, it).setup().get();
        // Both conditions must hold: the title alone can show before the shelf button is enabled.
        idleUntil(() -> b.title.equals(text(a, R.id.act_book_detail_book_name)) && a.findViewById(R.id.act_detail_bottom_layout_add_shelf).isEnabled());
        return a;
    }

    static String text(BookDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Fails the test with "timed out" when StandIn.idleUntil reports that the condition never
        // held.
        assertTrue("timed out", StandIn.idleUntil(done, 80, 50, 300));
    }

    /** The texts of the TextViews under v, each followed by '|' (only those shown, when onlyShown). */
    static String texts(View v, boolean onlyShown) {
        // Walks depth-first, a parent's text before its children's. Two shown TextViews holding 热血
        // and 成长 give "热血|成长|", so a check like "|热血|成长|" also needs the text just before them.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && (v.isShown() || !onlyShown)) {
            sb.append(((TextView) v).getText()).append('|');
        }
        // The instanceof test in the condition makes a plain view skip the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i), onlyShown));
        }
        return sb.toString();
    }

    static String shown(View v) {
        return texts(v, true);
    }

    @Test
    public void freeBookShowsItsFields() throws Exception {
        BookDetailsActivity a = open(1);
        String all = shown(a.getWindow().getDecorView());
        assertEquals("林间客", text(a, R.id.act_book_detail_author));
        assertTrue(text(a, R.id.act_book_detail_size).endsWith(" 字 (完结)   免费"));
        assertEquals("开始阅读", text(a, R.id.act_detail_bottom_layout_reading_text));
        assertTrue(all.contains("|热血|成长|"));
        assertTrue(all.contains("|春风十里|"));
        ListView comments = (ListView) a.findViewById(R.id.act_book_detail_comments_linear_layout);
        assertEquals(1, comments.getAdapter().getCount());
        // The row comes straight from getView and is not attached to a window, so isShown is
        // false; onlyShown must be false to read it.
        assertTrue(texts(comments.getAdapter().getView(0, null, comments), false).contains("|第一章就很有画面感。|"));
    }

    @Test
    public void reviewStarsShowHalfTheTenPointRating() throws Exception {
        BookDetailsActivity a = open(2); // reviews rated 10 and 8
        String rows = shown(a.findViewById(R.id.act_book_detail_comments_linear_layout));
        // Stars are half the ten-point rating: 10 gives five filled stars, and 8 gives four filled
        // stars and one empty one.
        assertTrue(rows, rows.contains("|★★★★★|读着读着就想起了家门口的书店。|") && rows.contains("|★★★★☆|适合睡前看，一章一杯茶。|"));
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelf() throws Exception {
        final BookDetailsActivity a = open(5);
        assertEquals("加入书架", text(a, R.id.act_detail_bottom_layout_add_text));
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        idleUntil(() -> "批量下载".equals(text(a, R.id.act_detail_bottom_layout_add_text)));
        // Taken as the shelf's first entry because the user starts this test with nothing else on
        // the shelf.
        assertEquals(DataSet.bookId(5), user.shelf.get(0));
    }

    @Test
    public void readButtonOpensTheFirstChapter() throws Exception {
        final BookDetailsActivity a = open(1);
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_reading));
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), it.getComponent().getClassName());
        assertEquals(DataSet.bookId(1), ((Book) it.getSerializableExtra("book")).getBookID());
        // The first chapter is saved to the path PathUtil gives for chapter c1001 before the
        // reader starts.
        assertTrue(new File(PathUtil.getChapterFilePath(DataSet.bookId(1), "c1001")).length() > 10);
    }

    @Test
    public void paidBookShowsItsPriceWithoutGoldGoesToRechargeAndARechargeResumesThePurchase() throws Exception {
        final BookDetailsActivity a = open(4);
        assertTrue(text(a, R.id.act_book_detail_size).endsWith(" 字 (完结)  50 金币/本"));
        // The first tap only adds the paid book to the shelf, and the label changes; the second
        // tap opens the buy dialog.
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        idleUntil(() -> "全本下载".equals(text(a, R.id.act_detail_bottom_layout_add_text)));
        StandIn.tap(a.findViewById(R.id.act_detail_bottom_layout_add_shelf));
        idleUntil(() -> a.findViewById(R.id.act_signle_buy_include_child_buy_dialog).isShown());
        // An empty TextView still adds a lone "|", so "50金币||余额" collapses to "50金币|余额" before the
        // comparison.
        assertEquals("购买：《雾港疑案》|50金币|余额：0 金币 + 0 代金券|余额不足,充值并购买|",
                shown(a.findViewById(R.id.act_signle_buy_include_child_buy_dialog)).replace("||", "|"));
        // With no gold, the buy button leads to the recharge panel instead of charging.
        StandIn.tap(a.findViewById(R.id.act_signle_buy_buy_btn_2));
        idleUntil(() -> a.findViewById(R.id.r2a_buy_close_tv).isShown());
        String all = shown(a.getWindow().getDecorView());
        assertTrue(all.contains("|需支付：50 金币|余额：0 金币 + 0 代金券|余额不足，还差 50 金币，请选择充值金额|"));
        // The book sits on the shelf, but nothing was charged or bought yet.
        assertTrue(user.shelf.contains(DataSet.bookId(4)) && user.gold == 0);

        standIn.server.creditGold(user.id, 50); // the recharge is paid
        // The success event goes to the screen's own location, and the screen resumes the purchase
        // on it.
        a.sendEvent(new BaseEvent(a.getLocation(), SettingService.EVENT_RECHARGE_SUCCESS));
        idleUntil(() -> user.boughtBooks.contains(DataSet.bookId(4)));
        // The 50 credited gold is charged in full for the 50-gold book, leaving 0.
        assertEquals(0, user.gold);
    }

    @Test
    public void collectShowsOnTheStandInAndInMyCollection() throws Exception {
        final BookDetailsActivity a = open(2);
        StandIn.tap(a.findViewById(R.id.act_book_detail_collect));
        idleUntil(() -> shown(a.findViewById(R.id.act_book_detail_collect)).equals("已收藏|"));
        assertTrue(user.collects.contains(DataSet.bookId(2)));
        // The collection list is built directly from the detail screen's context rather than
        // reached by tapping.
        final ListView rows = (ListView) Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.createIntent(a)).setup().get().findViewById(R.id.act_simple_list_view);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("城南旧事录", ((SimpleListActivity.Row) rows.getAdapter().getItem(0)).title);
    }

    @Test
    public void aTagListsTheBooksWithThatTag() throws Exception {
        BookDetailsActivity a = open(1);
        ViewGroup tags = (ViewGroup) a.findViewById(R.id.act_book_detail_tag_gv);
        // Child 1 is the second tag, after 热血, as the free book's tag text shows.
        StandIn.tap(tags.getChildAt(1)); // 成长
        final NewBookListActivity list = Robolectric.buildActivity(NewBookListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.act_simple_list_view);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("山河旧梦", ((SimpleListActivity.Row) rows.getAdapter().getItem(0)).title);
    }
}
