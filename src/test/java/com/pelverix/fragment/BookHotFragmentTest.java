/*
 * Checks the second main tab. MainActivity starts and the tab at index 1 is tapped, then the test
 * waits for the BookHotFragment view to hold its first row title and checks that the row and a tag
 * cell are shown. It then taps the row's image and matches the started BookDetailsActivity's
 * bookId against the session server's store.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReadTimeExChangeActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BookHotFragmentTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void featuredTabShowsTheRowsAndABookOpensItsDetails() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
        // The predicate keeps tab() polling until the first row's title view exists, so the
        // lookups below never get null views.
        View hot = BookLibraryFragmentTest.tab(activity, BookHotFragment.class, v -> v.findViewById(R.id.item_hot_0_title_1) != null);
        TextView title = (TextView) hot.findViewById(R.id.item_hot_0_title_1);
        assertTrue(title.isShown() && ReadTimeExChangeActivityTest.findText(hot, "言情").isShown()); // three-book row, tag grid
        StandIn.tap(hot.findViewById(R.id.item_hot_0_iv_1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The book is looked up by the id the intent carries, so the check ties the tapped image
        // to the title shown beside it without fixing a title in the test.
        Store.Book book = standIn.server.store().book(started.getStringExtra("bookId"));
        assertEquals(book.title, title.getText().toString());
    }
}
