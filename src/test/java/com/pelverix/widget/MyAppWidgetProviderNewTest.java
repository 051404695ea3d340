/*
 * Tests the home-screen widget MyAppWidgetProviderNew in two ways. It inflates the widget's views
 * to check that the last-read book shows and that tapping it opens the reader. It also walks the
 * widget's settings screen to check that the chosen theme index is broadcast and that the screen
 * returns RESULT_OK. The reading test builds the views from MyAppWidgetProviderNew.buildViews and
 * attaches them to an activity so that clicks work. The settings test replaces
 * WallpaperManager.getDrawable through the DeviceWallpaper shadow.
 */
package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MyAppWidgetSettingActivity;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderNewTest {

    @After
    public void tearDown() {
        // Runs after every test, so the next test does not reuse this test's DatabaseHelper.
        DatabaseHelper.release();
    }

    @Test
    public void continueReadingShowsTheLastBookAndItsTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.setBookID("b7");
        book.setBookTitle("夜航船");
        ShelfStore.saveBook(book);
        // Points the widget at the book saved just above, which supplies the title it should show.
        UserUtil.setLastReadBookId("b7");
        // Builds the widget views for widget id 0, then inflates them under a throwaway
        // FrameLayout parent.
        View widget = MyAppWidgetProviderNew.buildViews(app, 0).apply(app, new FrameLayout(app));
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget); // on the home screen
        TextView read = (TextView) widget.findViewById(R.id.app_widget_provider_new_read);
        assertEquals("夜航船", read.getText().toString());
        StandIn.tap(read);
        // The tap's intent is recorded on the application, not on the host activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), started.getComponent().getClassName());
        // The reader receives the whole Book as a serializable extra, not just its id.
        assertEquals("b7", ((Book) started.getSerializableExtra("book")).getBookID());
    }

    @Test
    @Config(shadows = DeviceWallpaper.class, qualifiers = "w360dp-h640dp")
    public void aThemePickedWhenTheWidgetIsAddedIsSentToTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a widget instance so that the settings screen has a real widget id to
        // configure.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyAppWidgetProviderNew.class, R.layout.app_widget_display_layout);
        // Passes the widget id the way a launcher does when it opens a widget's configure screen.
        Intent configure = new Intent(app, MyAppWidgetSettingActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity settings = Robolectric.buildActivity(MyAppWidgetSettingActivity.class, configure).setup().get();
        StandIn.tap(((android.view.ViewGroup) settings.findViewById(R.id.act_app_widget_set_theme_layout)).getChildAt(1)); // 黑色透明
        StandIn.tap(settings.findViewById(R.id.act_app_widget_set_btn_ok));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries the chosen theme: index 1, the same as the child tapped. The
        // default of -1 would mean the extra is missing.
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("choiceIndex", -1));
        // RESULT_OK confirms the configuration, so the host keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /** The home screen's wallpaper, which the settings show behind the preview: the host has none. */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // A 36×64 bitmap has the same 9:16 shape as the 360dp×640dp screen that the test's
            // qualifiers set.
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        }
    }
}
