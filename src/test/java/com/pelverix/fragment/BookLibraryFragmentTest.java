package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.model.SmallCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class BookLibraryFragmentTest {
    private StandInServer server;

    @After
    public void tearDown() {
        DatabaseHelper.release();
        server.stop();
    }

    static TextView findText(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), prefix);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void libraryTabListsTheCategoriesAndOneOpensItsDetails() throws Exception {
        server = StandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        View library = null;
        for (int i = 0; i < 50 && (library == null || findText(library, "玄幻") == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof BookLibraryFragment) library = f.getView();
            }
        }
        ViewGroup list = (ViewGroup) library.findViewById(R.id.fg_book_library_list);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_big_category_adapter_name);
            if (name != null) order.append(name.getText()).append(' ');
        }
        assertEquals("女生 男生 出版 ", order.toString()); // no preference yet: the women's genre first
        TextView category = findText(library, "玄幻");
        assertTrue(category.isShown());
        category.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassifyDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", ((SmallCategory) started.getSerializableExtra("category")).getId());
    }
}
