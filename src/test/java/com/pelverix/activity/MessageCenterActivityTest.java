package com.pelverix.activity;

import static org.junit.Assert.assertTrue;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("");

    @Test
    public void aTapOnBackClosesTheScreen() throws Exception {
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class,
                MessageCenterActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The icon view of the action bar menu acts as the back control. Tapping it has to call
        // finish, which isFinishing then reports.
        StandIn.tap(a.getActionBarMenu().getIconView()); // 返回
        assertTrue(a.isFinishing());
    }
}
