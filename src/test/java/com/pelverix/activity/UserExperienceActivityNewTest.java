package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityNewTest {

    @Test
    public void theProfileShowsTheServersReadingNumbers() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            UserUtil.saveUser(Api.call(User.class, "Login", "account", "u1003", "pwd", "123456", "deviceId", "test-device"));
            Api.call("ReadLog", "bookId", DataSet.bookId(1), "seconds", 7200);
            final UserExperienceActivityNew a = Robolectric.buildActivity(UserExperienceActivityNew.class,
                    UserExperienceActivityNew.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            CommentsAddActivityTest.idleUntil(() -> "1".equals(a.haveReadNumView.getText().toString()));
            assertEquals("120", a.readTimeNumView.getText().toString());
            assertEquals("超过了100%读书的人", a.exceedView.getText().toString());
            assertEquals("已陪伴您度过1个日夜", a.accompanyDescView.getText().toString());
            assertEquals("玄幻", a.likeType1View.getText().toString());
        } finally {
            UserUtil.saveUser(null);
            server.stop();
        }
    }
}
