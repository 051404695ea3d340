/*
 * Drives the book club screen in its two modes. A seek intent for a named board has a first tab of
 * book requests, and a comment intent for a book has a second tab of its reviews. The tab helper
 * reads rows through the pager adapter's fragments, so tests poll it with StandIn.idleUntil until
 * the fragments have loaded. The posting test goes from the bottom bar to the posting screen,
 * built from the intent the club started.
 */
package com.pelverix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.adapter.FragmentBookClubSpecialAdapterNew;
import com.pelverix.model.BookClub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class BookClubSpecialActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");

    /** The texts of the rows of the club screen's tab. */
    static String tab(BookClubSpecialActivity a, int i) {
        // i is the fragment's position in the adapter's list; the tests use 0 for the newest tab
        // and 1 for the comment tab.
        ViewPager pager = (ViewPager) a.findViewById(R.id.act_book_club_special_viewPager);
        ListView list = (ListView) ((FragmentBookClubSpecialAdapterNew) pager.getAdapter()).getFragments().get(i).getView().findViewById(R.id.act_simple_list_view);
        return DiscussDetailActivityTest.shown(list.getAdapter(), list);
    }

    @Test
    public void aPostedBookRequestShowsInTheNewestTab() throws Exception {
        BookClubSpecialActivity club = Robolectric.buildActivity(BookClubSpecialActivity.class,
                BookClubSpecialActivity.newSeekIntent(RuntimeEnvironment.getApplication(), "书荒互助")).setup().get();
        // Waiting for the seeded request first means the later startsWith check proves the new
        // post went above the existing rows.
        StandIn.idleUntil(() -> tab(club, 0).contains("求一本讲老城书店的小说。"));
        // The bottom bar starts the posting screen, which is built from the intent the club
        // queued.
        StandIn.tap(club.findViewById(R.id.act_book_club_special_bottom_layout));
        BookClubIssuedSeekBookActivity post = Robolectric.buildActivity(BookClubIssuedSeekBookActivity.class,
                shadowOf(club).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.act_bcicb_edit)).setText("求一本写灯塔看守人的书");
        StandIn.tap(post.getActionBarMenu().getItems().get(0).getView()); // 发表
        // Both must hold: the posting screen finished and its text heads tab 0, where the newest
        // post comes first.
        StandIn.idleUntil(() -> post.isFinishing() && tab(club, 0).startsWith("求一本写灯塔看守人的书"));
    }

    @Test
    public void theCommentTabsListTheBooksReviews() throws Exception {
        BookClub book = new BookClub(DataSet.bookId(2), "", "t", "", 2);
        BookClubSpecialActivity club = Robolectric.buildActivity(BookClubSpecialActivity.class,
                BookClubSpecialActivity.newCommentIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        // The book's reviews must appear while 少年感, which the user's own review list shows, must
        // not.
        StandIn.idleUntil(() -> tab(club, 1).contains("老街的味道") && tab(club, 1).contains("节奏慢但好看")
                && !tab(club, 1).contains("少年感"));
    }
}
