/*
 * Walks through creating a list from start to finish. The add button starts the search screen,
 * where three books are picked across two searches. The result goes back to the new-list screen,
 * which is then given a name and an intro and submitted. A freshly opened list screen must then
 * show the new list first on its newest tab.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialBookNewActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aListOfThreePickedBooksIsPublishedAndShowsInNewest() throws Exception {
        StandIn.login("u1003");
        final SpecialBookNewActivity a = Robolectric.buildActivity(SpecialBookNewActivity.class,
                SpecialBookNewActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        StandIn.tap(a.findViewById(R.id.act_special_book_new_add_btn));
        // The search screen is built from the very intent that the new-list screen started, so it
        // gets the same extras.
        Intent pick = shadowOf(a).getNextStartedActivity();
        final SpecialBookSearchActivity s = Robolectric.buildActivity(SpecialBookSearchActivity.class, pick).setup().get();
        s.input.setText("旧");
        StandIn.tap(s.button);
        StandIn.idleUntil(() -> s.rows.size() >= 2);
        // Picks the first two results of the search for "旧".
        s.onRowClick(s.rows.get(0));
        s.onRowClick(s.rows.get(1));
        s.input.setText("春风");
        StandIn.tap(s.button);
        // Waits until the first row's title does not start with "✓", so that the row clicked next
        // is a result of the second search rather than a row already picked.
        StandIn.idleUntil(() -> s.rows.size() >= 1 && !s.rows.get(0).title.startsWith("✓"));
        s.onRowClick(s.rows.get(0));
        // The result arrives as RESULT_OK with no data intent, and idling the main looper lets the
        // new-list screen handle it before the form is filled.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.act_special_book_new_edit_name)).setText("三本好书");
        // introEdit is private, so the test reaches it by reflection.
        java.lang.reflect.Field intro = SpecialBookNewActivity.class.getDeclaredField("introEdit");
        intro.setAccessible(true);
        ((EditText) intro.get(a)).setText("都很好看的书");
        StandIn.tap(a.findViewById(R.id.act_special_book_new_submit));
        // The screen finishing is taken as the sign that the submit succeeded.
        StandIn.idleUntil(a::isFinishing);
        final SpecialBookListActivity list = Robolectric.buildActivity(SpecialBookListActivity.class,
                SpecialBookListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Page 3 is the newest tab, where the new list must come first.
        StandIn.idleUntil(() -> SpecialBookListActivityTest.firstRow(list, 3) != null);
        assertEquals("三本好书", SpecialBookListActivityTest.firstRow(list, 3));
    }
}
