package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class DiscussDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        UserUtil.saveUser(Api.call(User.class, "Login", "account", "u1002", "pwd", "123456", "deviceId", "test-device"));
    }

    @After
    public void tearDown() {
        UserUtil.saveUser(null);
        server.stop();
    }

    @Test
    public void aLikeShowsInTheThreadAndOnTheServer() throws Exception {
        Store.Post p = null;
        for (Store.Post x : server.store().posts.values()) if ("book".equals(x.kind) && x.likedBy.isEmpty()) p = x;
        Intent it = DiscussDetailActivity.createBookIntent(RuntimeEnvironment.getApplication(), p.id, "t", "test");
        DiscussDetailActivity a = Robolectric.buildActivity(DiscussDetailActivity.class, it).setup().get();
        idle(800);
        a.findViewById(R.id.act_bcsd_bottom_layout_like).performClick();
        TextView likes = (TextView) a.findViewById(R.id.act_bcsd_bottom_layout_like_text);
        idleUntil(() -> "1".equals(likes.getText().toString()));
        assertEquals(1, p.likedBy.size());
    }

    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 80 && !done.call(); i++) idle(100);
        assertTrue("timed out", done.call());
    }
}
