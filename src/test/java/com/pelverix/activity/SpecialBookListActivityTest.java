/*
 * Checks that each of the four tabs of the list screen orders the lists by its own rule. It also
 * checks that the plus action opens LoginActivityNew before sign-in and SpecialBookNewActivity
 * after it. The firstRow helper is also used by SpecialBookNewActivityTest.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialBookListActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    static String firstRow(SpecialBookListActivity a, int page) {
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // fragments, so page maps to a tab index from 0 to 3.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_book_club_special_viewPager + ":" + page);
        ListView list = (ListView) f.getView().findViewById(R.id.act_simple_list_view);
        // Returns null while the adapter holds fewer than two items, and callers poll on that
        // until the tab has loaded.
        return list.getAdapter().getCount() < 2 ? null : ((SimpleListActivity.Row) list.getAdapter().getItem(0)).title;
    }

    @Test
    public void fourTabsOrderTheListsAndPlusOpensCreateOrLogin() throws Exception {
        // Gives s101 one collector and a 20-gold tip before the screen loads, so the collected and
        // tipped orders have these numbers to sort by.
        standIn.server.store().series.get("s101").collectedBy.add("u1003");
        standIn.server.store().series.get("s101").grants.put("u1003", 20);
        StandIn.login("");
        final SpecialBookListActivity a = Robolectric.buildActivity(SpecialBookListActivity.class,
                SpecialBookListActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The test waits only for the first and fourth tabs and then reads all four.
        StandIn.idleUntil(() -> firstRow(a, 0) != null && firstRow(a, 3) != null);
        // 精选: most books; 收藏: most collected; 打赏: most gold; 最新: newest
        assertEquals("睡前慢读", firstRow(a, 0));
        assertEquals("睡前慢读", firstRow(a, 1));
        assertEquals("睡前慢读", firstRow(a, 2));
        assertEquals("烧脑推理", firstRow(a, 3));
        // The first item of the action bar menu is the plus action. Under the first login it opens
        // LoginActivityNew; after signing in as u1003 it opens SpecialBookNewActivity.
        StandIn.tap(a.getActionBarMenu().getChildItemView(0));
        assertEquals(LoginActivityNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        StandIn.login("u1003");
        StandIn.tap(a.getActionBarMenu().getChildItemView(0));
        assertEquals(SpecialBookNewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
