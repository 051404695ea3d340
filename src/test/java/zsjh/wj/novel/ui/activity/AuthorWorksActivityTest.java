/*
 * Robolectric tests that open AuthorWorksActivity with the author name "林间客" in the
 * extra_book_author extra and check its list of works. The first test checks that exactly one row
 * loads and that it is titled "山河旧梦". The second recreates the activity, as a rotation does, and
 * checks that the title still shows the author and that the list fills again with one row.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zsjh.wj.novel.R;

@RunWith(RobolectricTestRunner.class)
public class AuthorWorksActivityTest {
    /**
     * JUnit applies this StandIn.Session rule around every test in the class.
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void listsTheAuthorsBooks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorWorksActivity.class)
                .putExtra("extra_book_author", "林间客");
        AuthorWorksActivity activity = Robolectric.buildActivity(AuthorWorksActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.author_works_list);
        // Rows may not be laid out right after setup, so the test idles until at least one row
        // exists before it counts them.
        StandIn.idleUntil(() -> list.getChildCount() > 0, 50, 100, 0);
        assertEquals(1, list.getChildCount());
        assertEquals("山河旧梦", ((TextView) list.getChildAt(0).findViewById(R.id.item_search_title)).getText().toString());
    }

    @Test
    public void recreatedItStillShowsTheAuthorAndTheBooks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorWorksActivity.class)
                .putExtra("extra_book_author", "林间客");
        ActivityController<AuthorWorksActivity> controller = Robolectric.buildActivity(AuthorWorksActivity.class, intent).setup();
        RecyclerView first = (RecyclerView) controller.get().findViewById(R.id.author_works_list);
        StandIn.idleUntil(() -> first.getChildCount() > 0, 50, 100, 0);
        controller.recreate(); // as a rotation does
        // recreate replaces the activity instance, so the list is looked up again through
        // controller.get(); the earlier view belongs to the destroyed activity.
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.author_works_list);
        StandIn.idleUntil(() -> list.getChildCount() > 0, 50, 100, 0);
        // Together with the row count below, this shows that both the author title and the
        // reloaded list come back after recreation.
        assertEquals("林间客", ((TextView) controller.get().findViewById(R.id.author_title)).getText().toString());
        assertEquals(1, list.getChildCount());
    }
}
