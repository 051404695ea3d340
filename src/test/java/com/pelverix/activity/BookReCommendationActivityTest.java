/*
 * Logs in, opens the end-of-book recommendation screen for book 1 fetched through ShelfStore, taps
 * the first cell of its grid and checks that the book detail screen was started.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.task.ShelfStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class BookReCommendationActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void endOfBookPageOffersOtherBooksThatOpenTheirDetails() throws Exception {
        // The session starts with no user id, so the test logs in itself before fetching the book
        // the screen needs.
        StandIn.login("");
        BookReCommendationActivity a = Robolectric.buildActivity(BookReCommendationActivity.class,
                BookReCommendationActivity.newIntentWithBook(RuntimeEnvironment.getApplication(),
                        ShelfStore.fetchBooks(Collections.singletonList(DataSet.bookId(1))).get(0))).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.act_bk_rd_grid);
        // The grid has no cell to tap until its data has loaded and it has laid out at least one
        // child.
        StandIn.idleUntil(() -> grid.getChildCount() > 0, 60, 100, 500);
        StandIn.tapRow(grid, 0);
        StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null); // a grid runs its item's click after the pressed state
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
    }
}
