/*
 * Checks how LandUtil.dispatchLand routes a MsgLandModel to a screen. The land helper fills the
 * model, asserts that dispatch returns 1, and hands back the next activity intent that the host
 * activity recorded. Land types 7, 8 and 1 must open book details, a series and a web page, each
 * with its id or URL as an extra. Types 10 and 22 must start nothing.
 */
package com.pelverix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.model.MsgLandModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandUtilTest {

    /**
     * Builds the model, dispatches it and returns the intent that was started, or null when
     * nothing was started.
     */
    private static Intent land(Activity a, int type, String p1, String p2) {
        MsgLandModel m = new MsgLandModel();
        m.setLandType(type);
        m.setParam1(p1);
        m.setParam2(p2);
        // The parameter count follows p2: one parameter when p2 is null, two otherwise.
        m.setParamCount(p2 == null ? 1 : 2);
        // Dispatch returns 1 even for the land types that open nothing, as the second test relies
        // on.
        assertEquals(1, LandUtil.dispatchLand(a, m));
        // Robolectric hands out each started intent once, so each call to land sees only its own
        // dispatch.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void aBookIdASeriesAndAUrlEachOpenTheirScreen() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Land type 7 with a book id.
        Intent book = land(a, 7, "b1001", null);
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("b1001", book.getStringExtra("bookId"));
        // Land type 8 with a series id and a title.
        Intent series = land(a, 8, "s101", "书单");
        assertEquals(SpecialBookDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("s101", series.getStringExtra("seriesId"));
        // Land type 1 with a URL and a title.
        Intent web = land(a, 1, "http://127.0.0.1:8080/help", "帮助");
        assertEquals(BarHasSharedWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/help", web.getStringExtra("url"));
    }

    @Test
    public void aHobbyOrADiscussTypeTheAppDoesNotKnowOpensNothing() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither type starts an activity, so the next started intent is null.
        assertNull(land(a, 10, "99", null));
        assertNull(land(a, 22, "9", "d1"));
    }
}
