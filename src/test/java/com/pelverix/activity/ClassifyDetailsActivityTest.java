/*
 * Drives ClassifyDetailsActivity for one small category and reads what its RecyclerView shows.
 * openCategory builds the activity from a SmallCategory with id 1 and waits until two titles are
 * visible. One test taps the tag reading 完结 and expects the list to narrow to one book. The other
 * renames a book in the server's store, drags the pull-to-refresh layout down and expects the new
 * title. shownTitles and findText are view-tree readers that both tests use.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.SmallCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class ClassifyDetailsActivityTest {
    /**
     * A null user id, as in MainActivityTest, starts the session with nobody signed in.
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /** The titles of the rows that the book list shows. */
    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are visited, so rows that are not laid out are not counted.
        // Children without the title view, or whose title is hidden, are skipped, and the order is
        // the on-screen child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_classify_book_adapter_title);
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static TextView findText(View view, String text) {
        // Depth-first and pre-order, so it returns the first TextView in child order whose whole
        // text equals the given one. It returns null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Category 1 (玄幻, two books) once its list shows. */
    private static ClassifyDetailsActivity openCategory() throws Exception {
        SmallCategory category = new SmallCategory();
        category.setId("1");
        category.setName("玄幻");
        final ClassifyDetailsActivity activity = Robolectric.buildActivity(ClassifyDetailsActivity.class,
                ClassifyDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), category)).setup().get();
        // Two visible titles is the ready signal, because this category holds exactly two books.
        StandIn.idleUntil(() -> shownTitles(activity.recyclerView).size() == 2, 60, 100, 500);
        return activity;
    }

    @Test
    public void categoryListsItsBooksAndTheFinishedFilterNarrowsThem() throws Exception {
        final ClassifyDetailsActivity activity = openCategory();
        assertEquals("玄幻", activity.titleText.getText().toString());
        // The list assertion also fixes the order of the two books, not only their titles.
        assertEquals(Arrays.asList("山河旧梦", "星河尽头"), shownTitles(activity.recyclerView));

        TextView finished = findText(activity.tagContainer, "完结");
        assertNotNull(finished);
        // Tapping the tag reloads the list with the filter, so the wait below looks for the row
        // count to drop from two to one.
        StandIn.tap(finished);
        StandIn.idleUntil(() -> shownTitles(activity.recyclerView).size() == 1, 60, 100, 500);
        assertEquals(Arrays.asList("山河旧梦"), shownTitles(activity.recyclerView));
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        final ClassifyDetailsActivity activity = openCategory();
        // The store is edited after the first load, so the new title can only appear if the pull
        // really fetches the list again.
        standIn.server.store().books.get(DataSet.bookId(1)).title = "山河新梦";
        // ultra-ptr's header animation reposts itself until the clock moves, which the paused looper's clock does
        // not do while it runs the posts: no animation.
        activity.refreshLayout.setDurationToClose(0);
        activity.refreshLayout.setDurationToCloseHeader(0);
        // Every event reuses the one time t for both its down time and its event time.
        long t = SystemClock.uptimeMillis();
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves from y 110 to 700 in steps of 10, which is 60 events and a drag of 600 pixels
        // below the down point at 100, enough to pass the refresh threshold.
        for (int y = 110; y <= 700; y += 10) {
            activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Releasing at the bottom of the drag is what triggers the refresh.
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        StandIn.idleUntil(() -> shownTitles(activity.recyclerView).contains("山河新梦"), 60, 100, 500);
        // The renamed book keeps its first place and the other row is unchanged, so the reload
        // replaced the data in place.
        assertEquals(Arrays.asList("山河新梦", "星河尽头"), shownTitles(activity.recyclerView));
    }
}
