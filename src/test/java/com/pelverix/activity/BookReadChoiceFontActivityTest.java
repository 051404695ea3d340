package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookReadChoiceFontActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    /** The row of the named font, laid out as the list shows it; null until the list has it. */
    private static View row(BookReadChoiceFontActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.act_book_read_choice_font_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.item_read_font_adapter_name)).getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static View openAndFind(String name) throws Exception {
        BookReadChoiceFontActivity a = Robolectric.buildActivity(BookReadChoiceFontActivity.class,
                BookReadChoiceFontActivity.newIntent(RuntimeEnvironment.application, "默认")).setup().get();
        for (int i = 0; i < 100 && row(a, name) == null; i++) {
            idle();
        }
        return row(a, name);
    }

    @Test
    public void aDownloadedFontIsListedAsReady() throws Exception {
        View action = openAndFind("思源宋体").findViewById(R.id.item_read_font_adapter_action);
        assertEquals("下载", ((TextView) action).getText().toString());
        action.performClick();
        for (int i = 0; i < 60; i++) {
            idle();
        }
        View again = openAndFind("思源宋体");
        assertEquals(View.VISIBLE, again.findViewById(R.id.item_read_font_adapter_check).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.item_read_font_adapter_action).getVisibility());
        assertTrue(new java.io.File(BookReadChoiceFontActivity.getFontSavePath(server.baseUrl() + "/files/font/siyuan_song.ttf", "思源宋体")).length() > 300000);
    }
}
