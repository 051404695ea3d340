/*
 * Tests the fourth main tab, whose ExpandableListView lists entries from the server's store.
 * openDiscover starts MainActivity, taps tab index 3 and waits until position() finds an entry of
 * the given title. click() scrolls to that entry, taps it and waits for an activity start or a
 * toast. The activity field is set by openDiscover or by the test itself and is read by click(),
 * so one of them must run first. The last test checks that the library and discover fragments each
 * place their title and right-hand view on the same bar.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.model.Found;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookSearchFragmentTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);
    private MainActivity activity;

    @Test
    public void discoverEntriesComeFromTheServerAndOneOpensItsScreen() throws Exception {
        click(openDiscover("书单"), "书单");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialBookDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s101", started.getStringExtra("seriesId"));
    }

    @Test
    public void withAnEmptyConfigTheBuiltInScanRefusesATemporaryUser() throws Exception {
        // With the store's found list emptied, the scan entry still appears, so it cannot come
        // from the server's data.
        standIn.server.store().found.clear();
        ExpandableListView list = openDiscover("扫一扫");
        // The start's user is created later than the activity, and the temporary-user check below
        // needs it present.
        StandIn.idleUntil(() -> UserUtil.getUser() != null, 50, 100, 0);
        assertTrue(UserUtil.getUser().isTempUser());
        click(list, "扫一扫");
        assertEquals("临时用户不支持扫码登录,请先登录!", ShadowToast.getTextOfLatestToast());
        // The refusal is only the toast: no activity may be recorded as started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDiscoverAndLibraryTitlesSitOnTheBarTheyAreColouredFor() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2));
        // Visiting the library tab first gives its fragment a view, so the loop below finds both
        // fragments.
        BookLibraryFragmentTest.tab(activity, BookLibraryFragment.class, v -> true);
        StandIn.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3));
        BookLibraryFragmentTest.tab(activity, BookSearchFragment.class, v -> true);
        StringBuilder titles = new StringBuilder();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookSearchFragment || f instanceof BookLibraryFragment) {
                View bar = f.getView().findViewById(R.id.main_tab_bar_rlayout);
                TextView title = (TextView) f.getView().findViewById(R.id.main_tab_bar_layout_title);
                assertSame(bar, title.getParent());
                assertSame(bar, f.getView().findViewById(R.id.main_tab_bar_layout_right).getParent());
                titles.append(title.getText()).append(' ');
            }
        }
        // The expected string also fixes the fragments' order in the fragment manager's list:
        // library, then discover.
        assertEquals("书库 发现 ", titles.toString());
    }

    /** Starts the app, opens the "发现" tab and waits for the entry of this title. */
    private ExpandableListView openDiscover(String title) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3));
        return (ExpandableListView) BookLibraryFragmentTest.tab(activity, BookSearchFragment.class,
                v -> position((ExpandableListView) v.findViewById(R.id.frag_search_list_view), title) >= 0).findViewById(R.id.frag_search_list_view);
    }

    /**
     * Scans every child of every group for the title and converts the group and child pair to a
     * flat list position, which also counts group headers; for example, with group 0 expanded
     * holding two children, its header is 0 and its children are 1 and 2. It returns -1 when
     * nothing matches, including while the adapter is still null, and it casts every child to
     * Found.
     */
    private static int position(ExpandableListView list, String title) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (title.equals(((Found) a.getChild(g, c)).getTitle())) {
                    return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                }
            }
        }
        return -1;
    }

    /** Taps the entry of this title, scrolled to it, and waits for what it does. */
    private void click(ExpandableListView list, String title) throws Exception {
        int pos = position(list, title);
        // A row must be laid out to be tapped, so the list scrolls to it and idles once before the
        // tap.
        list.setSelection(pos);
        StandIn.idle(1, 0);
        StandIn.tapRow(list, pos);
        // Either outcome ends the wait; peek leaves the intent in place for the caller's
        // getNextStartedActivity.
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
    }
}
