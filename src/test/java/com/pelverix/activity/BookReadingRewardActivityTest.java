/*
 * Drives the reward screen for book 1 against the session's server. User u1003 is credited with 10
 * gold and taps the 50-gold gift, which opens the buy sheet and charges nothing. After the sheet
 * is closed, the user taps the 10-gold gift, which spends the balance down to 0.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class BookReadingRewardActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aGiftSpendsGoldAndAShortBalanceOpensTheBuySheet() throws Exception {
        standIn.server.creditGold("u1003", 10);
        StandIn.login("u1003");
        final BookReadingRewardActivity a = Robolectric.buildActivity(BookReadingRewardActivity.class,
                BookReadingRewardActivity.getStartIntent(RuntimeEnvironment.getApplication(), DataSet.bookId(1), "", "山河旧梦")).setup().get();
        // Waits until the adapter holds at least two gifts, because the test taps rows 0 and 1.
        StandIn.idleUntil(() -> a.rewardList.getAdapter().getItemCount() >= 2);
        StandIn.tap(a.rewardList.getChildAt(1)); // 咖啡, 50 gold
        assertEquals(View.VISIBLE, a.buyIncludeView.getVisibility());
        // The short balance leaves the server's store at the 10 gold credited above.
        assertEquals(10, standIn.server.store().users.get("u1003").gold);
        StandIn.tap(a.findViewById(com.pelverix.R.id.r2a_buy_close_tv)); // 取消
        StandIn.tap(a.rewardList.getChildAt(0)); // 鲜花, 10 gold
        // The data layout showing is the point after which the balance is read, so 10 - 10 gives
        // 0.
        StandIn.idleUntil(() -> a.hasDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, standIn.server.store().users.get("u1003").gold);
    }
}
