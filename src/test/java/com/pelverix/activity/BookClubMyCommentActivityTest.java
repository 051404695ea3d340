/*
 * Opens the current user's review screen as u1002 and polls until the comment fragment's list
 * shows that user's reviews and leaves out a review that is not theirs.
 */
package com.pelverix.activity;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.fragment.BookClubCommentFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookClubMyCommentActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");

    @Test
    public void thePublishedTabListsTheUsersOwnReviews() throws Exception {
        BookClubMyCommentActivity a = Robolectric.buildActivity(BookClubMyCommentActivity.class,
                BookClubMyCommentActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A one-element array lets the lambda store the list, because locals it captures must be
        // effectively final.
        ListView[] list = new ListView[1];
        StandIn.idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof BookClubCommentFragment) list[0] = (ListView) f.getView().findViewById(R.id.act_simple_list_view);
            }
            String shown = list[0] == null ? "" : DiscussDetailActivityTest.shown(list[0].getAdapter(), list[0]);
            // Until the fragment has a view, list stays null and shown is empty, so the condition
            // stays false. The absent text shows the list is filtered rather than listing every
            // review.
            return shown.contains("少年感") && shown.contains("节奏慢但好看") && !shown.contains("老街的味道");
        });
    }
}
