package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import com.pelverix.api.Api;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private StandInServer server;

    @After
    public void tearDown() {
        DatabaseHelper.release();
        server.stop();
    }

    @Test
    public void sideMenuShowsTheLoggedInUsersNickAndGold() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        User user = Api.call(User.class, "Login", "account", "u1002", "pwd", "123456", "deviceId", "test-device");
        UserUtil.saveUser(user);
        server.creditGold("u1002", 37);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fg_book_shelf_user_icon_new).performClick();
        TextView gold = null;
        for (int i = 0; i < 50 && (gold == null || !gold.getText().toString().equals(String.valueOf(server.store().user("u1002").gold))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            gold = (TextView) activity.findViewById(R.id.item_user_center_gold_num_tv);
        }
        assertEquals(String.valueOf(server.store().user("u1002").gold), gold.getText().toString());
        assertEquals("书友乙", ((TextView) activity.findViewById(R.id.fg_usre_center_user_name)).getText().toString());
    }
}
