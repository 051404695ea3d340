package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.pelverix.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VIPZoneActivityTest {

    @Test
    public void vipLibraryListsTheVipBooks() throws Exception {
        StandInServer server = StandIn.start();
        try {
            final VIPZoneActivity activity = Robolectric.buildActivity(VIPZoneActivity.class,
                    VIPZoneActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            StandIn.idleUntil(() -> activity.adapter.getItemCount() > 0, 60, 100, 500);
            assertEquals("VIP书库", activity.titleText.getText().toString());
            assertEquals(Arrays.asList("星河尽头"), ClassifyDetailsActivityTest.shownTitles(activity.recyclerView));
        } finally {
            server.stop();
        }
    }
}
