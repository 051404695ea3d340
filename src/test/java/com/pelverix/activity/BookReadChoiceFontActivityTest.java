/*
 * Tests downloading a font from the reader's font list and then using it. setUp gives the
 * connectivity manager a connected Wi-Fi network before each test. The download helper taps the
 * row's action and waits until it hides. One test reopens the list to see the font marked ready
 * and checks the saved file. The other renders the reader page natively, reaches the font list
 * through the settings, downloads, returns the result, and compares pixels.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookReadChoiceFontActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Before
    public void setUp() throws Exception {
        // Anything querying the active network during the test finds Wi-Fi connected.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The row of the named font as the list shows it on screen; null until the list shows it. */
    private static View row(BookReadChoiceFontActivity a, String name) {
        // Only the list's children are scanned, which are the rows laid out on screen, so a font
        // scrolled out of view also gives null.
        ListView list = (ListView) a.findViewById(R.id.act_book_read_choice_font_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child without the name view is skipped rather than cast.
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.item_read_font_adapter_name);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static BookReadChoiceFontActivity open() {
        return Robolectric.buildActivity(BookReadChoiceFontActivity.class,
                BookReadChoiceFontActivity.newIntent(RuntimeEnvironment.application, "默认")).setup().get();
    }

    /** Taps 下载 on the row of 思源宋体 and waits until the row no longer offers it. */
    private static void download(BookReadChoiceFontActivity a) throws Exception {
        StandIn.idleUntil(() -> row(a, "思源宋体") != null, 100, 50, 0);
        TextView action = (TextView) row(a, "思源宋体").findViewById(R.id.item_read_font_adapter_action);
        // Before the tap, the row must still offer the download.
        assertEquals("下载", action.getText().toString());
        StandIn.tap(action);
        // The row is looked up again on each poll rather than held, because the list may rebind
        // its children after the download.
        StandIn.idleUntil(() -> row(a, "思源宋体").findViewById(R.id.item_read_font_adapter_action).getVisibility() != View.VISIBLE, 100, 50, 0);
    }

    @Test
    public void aDownloadedFontIsListedAsReady() throws Exception {
        // The second open is a new activity, so the ready state it shows must come from what the
        // download saved, not from the first screen.
        download(open());
        BookReadChoiceFontActivity a = open();
        StandIn.idleUntil(() -> row(a, "思源宋体") != null);
        View again = row(a, "思源宋体");
        assertEquals(View.VISIBLE, again.findViewById(R.id.item_read_font_adapter_check).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.item_read_font_adapter_action).getVisibility());
        // The saved file's path comes from getFontSavePath with the server's font URL and name,
        // and it must exceed 300000 bytes.
        assertTrue(new java.io.File(BookReadChoiceFontActivity.getFontSavePath(standIn.server.baseUrl() + "/files/font/siyuan_song.ttf", "思源宋体")).length() > 300000);
    }

    private static int[] pixels(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /**
     * Native graphics draw real glyphs, so switching the font changes the page's pixels.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi") // as the reader's tests: the middle of the first page is below the chapter title
    @Test
    public void aDownloadedFontChosenInTheSettingsShowsInTheReader() throws Exception {
        BookReadingActivityNew reader = BookReadingActivityNewTest.open().get();
        View page = reader.findViewById(R.id.act_book_reading_layout);
        int[] before = pixels(page);
        BookReadingActivityNewTest.openSettings(reader);
        StandIn.tap(reader.findViewById(R.id.layout_reader_style_more_setting));
        BookReadSetting settings = Robolectric.buildActivity(BookReadSetting.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.act_reader_setting_list);
        StandIn.idle(1, 0);
        StandIn.tapRow(rows, 5); // 字体
        // Checking the target class makes only the font screen's start end the wait.
        StandIn.idleUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null && shadowOf(settings).peekNextStartedActivityForResult()
                .intent.getComponent().getClassName().equals(BookReadChoiceFontActivity.class.getName()), 20, 0, 0); // a list clicks its row when the row's pressed state ends
        Intent toFont = shadowOf(settings).getNextStartedActivityForResult().intent;
        BookReadChoiceFontActivity fonts = Robolectric.buildActivity(BookReadChoiceFontActivity.class, toFont).setup().get();
        download(fonts);
        // Backing out finishes the font screen with its result intent, which is then handed to the
        // settings screen as its returned result.
        fonts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(settings).receiveResult(toFont, Activity.RESULT_OK, shadowOf(fonts).getResultIntent());
        StandIn.idleUntil(() -> !Arrays.equals(before, pixels(page))); // the page looks other than before
    }
}
