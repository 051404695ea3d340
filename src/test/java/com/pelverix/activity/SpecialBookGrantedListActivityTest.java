/*
 * Tests the tipping screen for a list. A tip spends gold held in the server store and refreshes
 * the tipper count and the totals. A tip above the balance is refused and R1Activity is started,
 * and a tip on the user's own list is refused too. The two paging tests seed 25 tippers so that
 * the first page holds 20 rows. They then drive the ListView by selection and by synthesized
 * touches to load the last 5 rows, and to load them again after a pull-down refresh.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.bookdetail.BookRelatedSeries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SpecialBookGrantedListActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aTipLowersTheGoldAndShowsInTheTippersButNotAboveTheBalance() throws Exception {
        // Crediting 100 gold means 150 is over the balance while 30 fits, leaving 100 - 30 = 70.
        standIn.server.creditGold("u1003", 100);
        StandIn.login("u1003");
        final SpecialBookGrantedListActivity a = Robolectric.buildActivity(SpecialBookGrantedListActivity.class,
                SpecialBookGrantedListActivity.createIntentForSeries(RuntimeEnvironment.getApplication(), "s102")).setup().get();
        final TextView people = (TextView) a.findViewById(R.id.layout_granted_footer_total_pnumber);
        // The footer reading "共0人打赏" marks the end of the first load, before any amount is
        // entered.
        StandIn.idleUntil(() -> "共0人打赏".equals(people.getText().toString()));
        assertEquals("100 金币", a.balanceText.getText().toString());
        a.amountInput.setText("150");
        // Tapping cancelButton submits the amount in amountInput. Here 150 exceeds the balance of
        // 100, so a toast shows and R1Activity is started; the later balance of 70 shows that
        // nothing was charged for it.
        StandIn.tap(a.cancelButton);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(R1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.amountInput.setText("30");
        StandIn.tap(a.cancelButton);
        StandIn.idleUntil(() -> "共1人打赏".equals(people.getText().toString()));
        // Only the 30-gold tip is charged, so the store and the screen both read 70, and the
        // footer totals 30 from one tipper.
        assertEquals(70, standIn.server.store().users.get("u1003").gold);
        assertEquals("70 金币", a.balanceText.getText().toString());
        assertEquals("获得 30金币", ((TextView) a.findViewById(R.id.layout_granted_footer_total_gnumber)).getText().toString());
        // one's own list (as its details screen passes it) is not tipped
        BookRelatedSeries own = new BookRelatedSeries();
        own.setId("s102");
        own.setMyPublish(true);
        SpecialBookGrantedListActivity b = Robolectric.buildActivity(SpecialBookGrantedListActivity.class,
                SpecialBookGrantedListActivity.createIntentForRelatedSeries(RuntimeEnvironment.getApplication(), own)).setup().get();
        b.amountInput.setText("10");
        StandIn.tap(b.cancelButton);
        assertEquals("不能打赏自己发布的书单", ShadowToast.getTextOfLatestToast());
        // The balance is still 70, so the refused tip spent nothing.
        assertEquals(70, standIn.server.store().users.get("u1003").gold);
    }

    @Test
    public void scrollingToTheLastTipperLoadsTheNextPage() throws Exception {
        final SpecialBookGrantedListActivity a = openWith25Tippers();
        // Selecting the last row scrolls the list to its end, which asks for the next page and
        // brings the row count from 20 to 25.
        a.listView.setSelection(a.listView.getCount() - 1);
        StandIn.idleUntil(() -> rows(a) == 25);
    }

    @Test
    public void pullingDownAfterTheLastTipperLetsTheNextPageLoadAgain() throws Exception {
        final SpecialBookGrantedListActivity a = openWith25Tippers();
        a.listView.setSelection(a.listView.getCount() - 1);
        StandIn.idleUntil(() -> rows(a) == 25);
        // A second scroll to the end asks for a third page that holds nothing. After idling for
        // the layout and waiting for its task, the pull-down resets the list to its first 20 rows,
        // and scrolling to the end must load all 25 again.
        a.listView.setSelection(a.listView.getCount() - 1); // page 3: the end
        StandIn.idle(1, 50); // the list lays out and asks for it
        StandIn.idleUntilTasksDone(a);
        pullDown(a.listView);
        StandIn.idleUntil(() -> rows(a) == 20);
        a.listView.setSelection(a.listView.getCount() - 1);
        StandIn.idleUntil(() -> rows(a) == 25);
    }

    /** Opens list s102 with 25 tippers and waits for its first page of 20. */
    private SpecialBookGrantedListActivity openWith25Tippers() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Seeds tippers t1 to t25 with amounts 1 to 25 gold.
            standIn.server.store().series.get("s102").grants.put("t" + i, i);
        }
        final SpecialBookGrantedListActivity a = Robolectric.buildActivity(SpecialBookGrantedListActivity.class,
                SpecialBookGrantedListActivity.createIntentForSeries(RuntimeEnvironment.getApplication(), "s102")).setup().get();
        StandIn.idleUntil(() -> rows(a) == 20);
        return a;
    }

    /** From near the top, drags a finger down the list: it scrolls to its top, then is pulled past the refresh threshold. */
    private static void pullDown(ListView list) throws InterruptedException {
        list.setSelection(0);
        // Idling after setSelection(0) lets the list lay out at its top before the touch
        // coordinates are read.
        StandIn.idle(1, 0);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Touches the list's horizontal middle, 10 pixels below its top edge, in window
        // coordinates.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        dispatch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sends 20 moves in 10-pixel steps, one millisecond apart, down to 200 pixels below the
        // start; the up event then arrives 10 ms later at that same point.
        for (int dy = 10; dy <= 200; dy += 10) {
            dispatch(list, MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        dispatch(list, MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y + 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dispatch(ListView list, MotionEvent e) {
        // Dispatching to the root view sends the event through the whole window hierarchy, so
        // parent views can intercept it as they would a real touch. The event is recycled right
        // after, so it must not be used again.
        list.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    private static int rows(SpecialBookGrantedListActivity a) {
        // Counts data rows only: for example, a count of 22 with one header and one footer gives
        // 20 rows.
        return a.listView.getCount() - a.listView.getHeaderViewsCount() - a.listView.getFooterViewsCount();
    }
}
