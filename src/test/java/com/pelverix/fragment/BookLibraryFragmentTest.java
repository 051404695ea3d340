/*
 * Tests the third main tab and holds tab(), a helper that the other fragment tests in this package
 * call to reach a MainActivity fragment's view once it is ready. The test taps tab index 2 and
 * waits for a category name. It reads the big-category names in list order, then taps one small
 * category and checks the ClassifyDetailsActivity intent. The tall screen qualifier matters
 * because only laid-out rows count as children of the list.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ReadTimeExChangeActivityTest;
import com.pelverix.model.SmallCategory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class BookLibraryFragmentTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /** The view of the main screen's fragment of this type, once it is ready. */
    static View tab(MainActivity activity, Class<? extends Fragment> type, Predicate<View> ready) throws Exception {
        // A one-element array lets the lambda below store the found view, since a lambda can only
        // capture effectively final locals.
        View[] view = new View[1];
        StandIn.idleUntil(() -> {
            // Each poll rescans the fragment manager, because the fragment or its view may not
            // exist yet; with several fragments of the type, the last match in the list wins, even
            // if its view is still null.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) view[0] = f.getView();
            }
            // The ready check runs only on a non-null view, so callers' predicates may call
            // findViewById freely.
            return view[0] != null && ready.test(view[0]);
        });
        return view[0];
    }

    @Test
    public void libraryTabListsTheCategoriesAndOneOpensItsDetails() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2));
        View library = tab(activity, BookLibraryFragment.class, v -> ReadTimeExChangeActivityTest.findText(v, "玄幻") != null);
        ViewGroup list = (ViewGroup) library.findViewById(R.id.fg_book_library_list);
        StringBuilder order = new StringBuilder();
        // Only laid-out children are visited, and children without the name view are skipped, so
        // the string holds the big-category names in screen order, each followed by a space.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_big_category_adapter_name);
            if (name != null) order.append(name.getText()).append(' ');
        }
        assertEquals("女生 男生 出版 ", order.toString()); // no preference yet: the women's genre first
        TextView category = ReadTimeExChangeActivityTest.findText(library, "玄幻");
        assertTrue(category.isShown());
        StandIn.tap(category);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassifyDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The tapped category reaches the next screen as a serialized SmallCategory in the
        // "category" extra, and its id, not its name, is compared.
        assertEquals("1", ((SmallCategory) started.getSerializableExtra("category")).getId());
    }
}
