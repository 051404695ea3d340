/*
 * Robolectric tests of the three-step guide that ends on the shelf. The first test walks the whole
 * guide. Choosing male saves gender 1 under guide1_gender, and the first male tag "玄幻" is passed
 * to GuideActivity3 as a string-list extra. Leaving the third guide must put DataSet books 1 and 3
 * on the shelf and start MainActivity, whose shelf grid must then show both books' titles as held
 * in the session server's store. Each next activity is built by hand from the intent the previous
 * one started. The second test checks that the third guide shows its books again after it is
 * recreated.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.StandIn;
import com.pelverix.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DataSet;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.utils.SpUtils;
import zsjh.wj.novel.widget.refresh.MyScrollRefreshRecyclerView;

@RunWith(RobolectricTestRunner.class)
public class GuideActivity1Test {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void genderAndTagsLeadToTheShelfWithTheRecommendedBooks() throws Exception {
        Activity guide1 = Robolectric.buildActivity(GuideActivity1.class).setup().get();
        StandIn.tap(guide1.findViewById(R.id.guide1_male));
        assertEquals(1, SpUtils.getInstance().getInt("guide1_gender", 0));

        Intent next = shadowOf(guide1).getNextStartedActivity();
        // The class-name check shows which guide step the first one leads to.
        assertEquals(GuideActivity2.class.getName(), next.getComponent().getClassName());
        Activity guide2 = Robolectric.buildActivity(GuideActivity2.class, next).setup().get();
        RecyclerView maleTags = (RecyclerView) guide2.findViewById(R.id.guide2_man);
        StandIn.tap(maleTags.getChildAt(0)); // 玄幻
        StandIn.tap(guide2.findViewById(R.id.guide2_tonext));

        next = shadowOf(guide2).getNextStartedActivity();
        assertEquals(Arrays.asList("玄幻"), next.getStringArrayListExtra(GuideActivity3.RECOMMEND_TAG_EXTRA));
        Activity guide3 = Robolectric.buildActivity(GuideActivity3.class, next).setup().get();
        RecyclerView books = ((MyScrollRefreshRecyclerView) guide3.findViewById(R.id.guide3_book_list)).getRecyclerView();
        // The test waits on the adapter's item count, not on laid-out rows, so the books have
        // loaded before it taps through to the shelf.
        StandIn.idleUntil(() -> books.getAdapter().getItemCount() > 0, 50, 100, 0);
        StandIn.tap(guide3.findViewById(R.id.guide3_tobook));

        next = shadowOf(guide3).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        List<String> shelf = new ArrayList<>();
        for (CollBookBean b : CollBookManager.getInstance().getCollBooks()) {
            shelf.add(b.get_id());
        }
        // Requiring exactly two books, and both recommended ids, means no extra book and no
        // missing book went on the shelf.
        assertEquals(2, shelf.size());
        assertTrue(shelf.contains(DataSet.bookId(1)) && shelf.contains(DataSet.bookId(3)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup cells = (ViewGroup) main.findViewById(com.pelverix.R.id.fg_book_shelf_gv); // 书架, the first tab
        List<String> titles = new ArrayList<>();
        // This one-argument idleUntil repeats the lambda until it returns true. titles is cleared
        // on each try, so titles from an earlier layout cannot make the check pass.
        StandIn.idleUntil(() -> {
            titles.clear();
            for (int i = 0; i < cells.getChildCount(); i++) {
                // A cell without the title view gives null and is skipped.
                TextView t = (TextView) cells.getChildAt(i).findViewById(com.pelverix.R.id.item_book_shelf_adapter_title);
                if (t != null) {
                    titles.add(t.getText().toString());
                }
            }
            // The expected titles are looked up by id in the server store rather than written into
            // the test.
            return titles.contains(standIn.server.store().books.get(DataSet.bookId(1)).title)
                    && titles.contains(standIn.server.store().books.get(DataSet.bookId(3)).title);
        });
    }

    @Test
    public void theThirdGuideRecreatedShowsTheBooksAgain() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GuideActivity3.class)
                .putStringArrayListExtra(GuideActivity3.RECOMMEND_TAG_EXTRA, new ArrayList<>(Arrays.asList("玄幻")));
        ActivityController<GuideActivity3> guide3 = Robolectric.buildActivity(GuideActivity3.class, open).setup();
        StandIn.idleUntil(() -> books(guide3.get()).getChildCount() > 0);
        // After recreate, books(guide3.get()) finds the list in the new activity instance, and the
        // second wait shows that the list refills there.
        guide3.recreate(); // as a rotation does
        StandIn.idleUntil(() -> books(guide3.get()).getChildCount() > 0);
    }

    /**
     * Returns the inner RecyclerView of the refresh wrapper that holds the third guide's book
     * list.
     */
    private static RecyclerView books(Activity guide3) {
        return ((MyScrollRefreshRecyclerView) guide3.findViewById(R.id.guide3_book_list)).getRecyclerView();
    }
}
