/*
 * Opens the VIP zone and checks its title, and that its recycler view shows exactly one title,
 * "星河尽头". The titles are read with a helper from ClassifyDetailsActivityTest.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.pelverix.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VIPZoneActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void vipLibraryListsTheVipBooks() throws Exception {
        final VIPZoneActivity activity = Robolectric.buildActivity(VIPZoneActivity.class,
                VIPZoneActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Passes its own idle arguments instead of using the defaults the other tests use.
        StandIn.idleUntil(() -> activity.adapter.getItemCount() > 0, 60, 100, 500);
        assertEquals("VIP书库", activity.titleText.getText().toString());
        // The single-element list requires exactly that one title and no others.
        assertEquals(Arrays.asList("星河尽头"), ClassifyDetailsActivityTest.shownTitles(activity.recyclerView));
    }
}
