package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;
import com.soltebex.open.TabUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheTabsAndCreatesTheTempUser() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            assertNull(UserUtil.getUser());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 50 && UserUtil.getUser() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }

            TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
            assertEquals(4, tabs.getTabCount());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab);
                assertEquals(TabUtil.getTabInfo(i).getTitle(), title.getText().toString());
                assertTrue(title.isShown() && tabs.getChildTabViewAt(i).getWidth() > 0);
            }
            assertEquals("书架", TabUtil.getTabInfo(0).getTitle());

            User user = UserUtil.getUser();
            assertNotNull(user);
            Store.User onServer = server.store().users.get(user.getUserID());
            assertNotNull(onServer);
            assertTrue(onServer.temp);
        } finally {
            server.stop();
        }
    }
}
