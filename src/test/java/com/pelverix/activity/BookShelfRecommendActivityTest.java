/*
 * Swipes the top card of the shelf recommendation screen and checks that its book lands on the
 * logged-in user's shelf. The test snapshots the server shelf first, then performs the drag as raw
 * touch events. It then waits until the server shelf has grown and the device shelf knows the new
 * book. Finally it subtracts the snapshot so that only the swiped book is left to assert on.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.User;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.cardview.StackCardsView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BookShelfRecommendActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void cardSwipedToKeepLandsOnTheShelf() throws Exception {
        User u = StandIn.login("");
        // Marks the guide as already shown before the screen is built.
        UserUtil.setGuideShown(true);
        final Store.User su = standIn.server.store().users.get(u.getUserID());
        // The copy is taken before the swipe, so removing it later leaves only what the swipe
        // added.
        final List<String> before = new ArrayList<>(su.shelf);
        final StackCardsView cards = (StackCardsView) Robolectric.buildActivity(BookShelfRecommendActivity.class,
                BookShelfRecommendActivity.createIntent(RuntimeEnvironment.getApplication(), "今日推荐")).setup().get()
                .findViewById(R.id.act_bf_recommend_view);
        // A cover with a tag set is the sign that a card is bound to a book and can be swiped.
        StandIn.idleUntil(() -> cards.getCover() != null && cards.getCover().getTag() != null, 60, 100, 500);
        // The drag starts at the centre and moves right in five steps of x/5, ending at x + x, the
        // right edge; with width 1000 that is 500, 600, …, 1000.
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + i * x / 5, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + x, y, 0));
        // Checks su.shelf.get(0), so the new book is expected at the head of the server shelf.
        StandIn.idleUntil(() -> su.shelf.size() > before.size() && ShelfStore.getBook(su.shelf.get(0)) != null, 60, 100, 500);
        // This edits the server store's list in place, leaving the entries that were not there
        // before.
        su.shelf.removeAll(before);
        assertEquals(1, su.shelf.size()); // the swiped card's book, on the server's shelf
        assertNotNull(ShelfStore.getBook(su.shelf.get(0))); // and on the device's
    }
}
