package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class BookHotFragmentTest {
    private StandInServer server;

    @After
    public void tearDown() {
        DatabaseHelper.release();
        server.stop();
    }

    @Test
    public void featuredTabShowsTheRowsAndABookOpensItsDetails() throws Exception {
        server = StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        View hot = null;
        for (int i = 0; i < 50 && (hot == null || hot.findViewById(R.id.item_hot_0_title_1) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof BookHotFragment) hot = f.getView();
            }
        }
        TextView title = (TextView) hot.findViewById(R.id.item_hot_0_title_1);
        assertTrue(title.isShown() && BookLibraryFragmentTest.findText(hot, "言情").isShown()); // three-book row, tag grid
        hot.findViewById(R.id.item_hot_0_iv_1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), started.getComponent().getClassName());
        Store.Book book = server.store().book(started.getStringExtra("bookId"));
        assertEquals(book.title, title.getText().toString());
    }
}
