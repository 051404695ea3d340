package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.fragment.BookLibraryFragment;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class PreferenceChoiceActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    /** The hobby groups of the library tab, in the order shown. */
    static String order(MainActivity main) {
        StringBuilder sb = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments that are not library fragments, or have no view yet, yield a null list and
            // add nothing.
            ListView list = f instanceof BookLibraryFragment && f.getView() != null
                    ? (ListView) f.getView().findViewById(R.id.fg_book_library_list) : null;
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_big_category_adapter_name);
                // Children without a name view are skipped. Each name is followed by one space,
                // which leaves a trailing space in the result.
                if (name != null) sb.append(name.getText()).append(' ');
            }
        }
        return sb.toString();
    }

    @Test
    public void chosenPreferenceIsSavedAndReordersTheLibrary() throws Exception {
        User u = StandIn.login("");
        Store.User su = standIn.server.store().users.get(u.getUserID());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 2 is taken as the library tab.
        StandIn.tap(((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2));
        StandIn.idleUntil(() -> order(main).length() > 0, 60, 100, 500);
        // This is the default order before any preference has been chosen.
        assertEquals("女生 男生 出版 ", order(main));
        View pref = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If more than one library fragment exists, the last one's preference view is the one
            // tapped.
            if (f instanceof BookLibraryFragment) pref = f.getView().findViewById(R.id.item_big_category_adapter_pref);
        }
        StandIn.tap(pref);
        // The preference screen is started for a result. The captured intent both builds the
        // choice activity and is passed back through receiveResult later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        final PreferenceChoiceActivity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, started.intent)
                .setup().get();
        ListView list = (ListView) choice.findViewById(R.id.act_pf_choice_list_view);
        StandIn.idle(1, 0);
        StandIn.tapRow(list, list.getHeaderViewsCount() + 2); // the publishing row (BookHobby 22)
        StandIn.idleUntil(() -> choice.adapter.getItem(2).getState().isChecked()); // a list clicks after the row's pressed state
        StandIn.tap(choice.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv));
        StandIn.idleUntil(() -> choice.isFinishing(), 60, 100, 500);
        // The OK tap updated the server's user record, and 22 is the hobby value of the publishing
        // row that was tapped.
        assertEquals(22, su.hobby);
        // Robolectric does not carry results between activities that were built separately, so the
        // result is delivered by hand to make the main activity reload the library.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> order(main).startsWith("出版"), 60, 100, 500);
        assertEquals("出版 女生 男生 ", order(main));
    }
}
