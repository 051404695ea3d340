/*
 * Checks that a signed-in user can collect list s102 on its details screen and then add that
 * list's books to the shelf as a new group. The test inspects the session server's store and reads
 * the shelf back through ShelfStore. A second screen, opened on the same list, must then load the
 * collected state and the collector count.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.ShelfStore;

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
public class SpecialBookDetailsActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void anotherUsersListIsCollectedAndItsBooksAddedToANewShelfGroup() throws Exception {
        DatabaseHelper.release();
        StandIn.login("u1003");
        final SpecialBookDetailsActivity a = Robolectric.buildActivity(SpecialBookDetailsActivity.class,
                SpecialBookDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s102")).setup().get();
        // Waits for the add-to-shelf button to become enabled, which this test treats as the sign
        // that the list's details have loaded.
        StandIn.idleUntil(() -> a.addToShelfButton.isEnabled());
        StandIn.tap(a.collectButton);
        // The collect button's tag turns "1" once the screen marks the list collected, and only
        // after that is the server store checked for the collector.
        StandIn.idleUntil(() -> "1".equals(a.collectButton.getTag()));
        assertTrue(standIn.server.store().series.get("s102").collectedBy.contains("u1003"));
        StandIn.tap(a.addToShelfButton);
        // The button disabling after the tap marks the shelf add as finished, so the groups read
        // below already include the new one.
        StandIn.idleUntil(() -> !a.addToShelfButton.isEnabled());
        BookGroup group = null;
        // The loop keeps the last group named "烧脑推理". If no group has that name, group stays null
        // and getGroupId below throws, which fails the test.
        for (BookGroup g : ShelfStore.getGroups()) {
            group = "烧脑推理".equals(g.getGroupName()) ? g : group;
        }
        List<String> ids = new ArrayList<>();
        for (Book b : ShelfStore.getBooks(group.getGroupId())) {
            ids.add(b.getBookID());
        }
        // A null comparator sorts in natural order, so the check does not depend on the order
        // ShelfStore returns the books.
        ids.sort(null);
        assertEquals(Arrays.asList(DataSet.bookId(3), DataSet.bookId(4)), ids);
        assertEquals("已加入书架", a.addToShelfText.getText().toString());
        // opened again: collected, one collector
        final SpecialBookDetailsActivity b = Robolectric.buildActivity(SpecialBookDetailsActivity.class,
                SpecialBookDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "s102")).setup().get();
        final TextView count = (TextView) b.findViewById(R.id.layout_special_book_list_details_header_collect_count_tv);
        // The fresh screen has to load its state again, so the test waits for the shelf text
        // before checking the tag and the count of "1".
        StandIn.idleUntil(() -> "已加入书架".equals(b.addToShelfText.getText().toString()));
        assertEquals("1", b.collectButton.getTag());
        assertEquals("1", count.getText().toString());
    }
}
