/*
 * Logs 7200 seconds of reading on book 1 through the API, then opens the profile screen and checks
 * that it shows the server's figures: one book read, 120 minutes, the percentile, the days and the
 * favourite type. It also checks that the title view sits inside the bar layout.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelverix.StandIn;
import com.pelverix.api.Api;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class UserExperienceActivityNewTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void theProfileShowsTheServersReadingNumbers() throws Exception {
        StandIn.login("u1003");
        // 7200 seconds is shown below as "120", that is 7200 / 60.
        Api.call("ReadLog", "bookId", DataSet.bookId(1), "seconds", 7200);
        final UserExperienceActivityNew a = Robolectric.buildActivity(UserExperienceActivityNew.class,
                UserExperienceActivityNew.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The read count changing to "1" marks the point where the server's numbers have reached
        // the screen.
        StandIn.idleUntil(() -> "1".equals(a.haveReadNumView.getText().toString()));
        assertEquals("120", a.readTimeNumView.getText().toString());
        assertEquals("超过了100%读书的人", a.exceedView.getText().toString());
        assertEquals("已陪伴您度过1个日夜", a.accompanyDescView.getText().toString());
        assertEquals("玄幻", a.likeType1View.getText().toString());
        assertSame(a.barLayout, a.titleView.getParent()); // the title takes the colour the bar is given
    }
}
