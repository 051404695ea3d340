/*
 * Checks that a reader's home page shows one of that reader's book lists even when the list sits
 * past the first page of all lists, and that tapping it opens the book list details. The test
 * seeds twenty series owned by u1002 and builds the home page for u1001. It then finds the row by
 * its title, scrolls to it, taps it and inspects the intent that was started.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class PersonHomePageActivityNewTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void aReadersBookListPastTheFirstPageOfAllListsShowsAndOpens() throws Exception {
        // twenty newer lists of another reader push u1001's 睡前慢读 onto the second page of all lists
        for (int i = 0; i < 20; i++) {
            // Each series gets a distinct id and one book, so all twenty are stored as separate
            // entries owned by u1002.
            Store.Series se = new Store.Series();
            se.id = "t" + i;
            se.name = "别人的书单" + i;
            se.userId = "u1002";
            se.bookIds.add(DataSet.bookId(1));
            standIn.server.store().series.put(se.id, se);
        }
        PersonHomePageActivityNew a = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                PersonHomePageActivityNew.createIntent(RuntimeEnvironment.getApplication(), "u1001")).setup().get();
        ListView list = (ListView) a.findViewById(R.id.act_simple_list_view);
        StandIn.idleUntil(() -> list.getCount() > 0);
        // The value -1 means not found. The loop keeps the last matching row, and if none matched,
        // the assertion message reports the row count.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((SimpleListActivity.Row) list.getItemAtPosition(i)).title.equals("书单：睡前慢读")) {
                row = i;
            }
        }
        assertTrue("rows: " + list.getCount(), row >= 0);
        // Selecting the row brings it on screen before the tap, and the single idle pass lets the
        // list lay out at the new position.
        list.setSelection(row); // scrolled to
        StandIn.idle(1, 0);
        StandIn.tapRow(list, row);
        StandIn.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20, 0, 0); // clicked when the press ends
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SpecialBookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s101", next.getStringExtra("seriesId"));
    }
}
