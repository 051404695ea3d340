/*
 * Checks the book search screen end to end against the session's server. The search helper builds
 * the activity, types a keyword, taps the search icon and polls until the result adapter has rows.
 * The tests then cover four outcomes: matching titles are listed and the keyword enters the
 * history, no match falls back to the whole catalogue, tapping a row reports a view and opens
 * details, and the add button puts the book on both the device and the server shelf.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(""); // the device's temp user, as the start logs it in

    /** Types the keyword, taps the search icon and waits until the result list is filled. */
    private BookSearchActivity search(String keyword) throws Exception {
        final BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        activity.searchEdit.setText(keyword);
        StandIn.tap(activity.searchButton);
        // The search runs asynchronously, so the activity is only returned once at least one
        // result row exists.
        StandIn.idleUntil(() -> activity.resultAdapter.getCount() > 0, 60, 100, 500);
        return activity;
    }

    /** The titles of the result rows that the list shows. */
    private static List<String> shownTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are seen, so titles scrolled off screen are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_book_result_adapter_title);
            // Header rows have no title view and hidden titles are skipped, so the list holds only
            // the result titles that are on screen.
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void keywordListsItsBooksAndIsSavedInTheHistory() throws Exception {
        BookSearchActivity activity = search("探");

        List<String> titles = shownTitles(activity.resultList);
        // The keyword matches exactly two books in the server's data, so exactly two titles must
        // show.
        assertEquals(2, titles.size());
        assertTrue(titles.contains("雾港疑案") && titles.contains("猫咪侦探社"));
        // With matches found, the no-result message stays hidden.
        assertEquals(View.GONE, activity.resultMsg.getVisibility());
        // History row 0 holds the keyword just searched, kept as a StringItem.
        assertEquals("探", ((StringItem) activity.historyAdapter.getItem(0).getData()).getStr());
    }

    @Test
    public void keywordWithoutMatchesShowsTheRecommendations() throws Exception {
        BookSearchActivity activity = search("没有这本书");

        assertTrue(activity.resultMsg.isShown());
        // With no match the adapter is filled with every book in the server's store, and the
        // message above it is shown.
        assertEquals(standIn.server.store().books.size(), activity.resultAdapter.getCount());
        assertTrue(shownTitles(activity.resultList).contains("山河旧梦"));
    }

    @Test
    public void clickingAResultReportsTheViewAndOpensTheBook() throws Exception {
        final BookSearchActivity activity = search("雾港");
        final String bookId = ((BookItem) activity.resultAdapter.getItem(0).getData()).getId();
        // Header views come first in the list, so the first result row sits at the header count.
        int row = activity.resultList.getHeaderViewsCount();
        StandIn.tapRow(activity.resultList, row);
        // The server counts views under the key "action:View:" plus the book id, and a single tap
        // must add exactly one.
        StandIn.idleUntil(() -> standIn.server.store().reports.containsKey("action:View:" + bookId), 60, 100, 500);

        assertEquals(1, (int) standIn.server.store().reports.get("action:View:" + bookId));
        assertEquals(BookDetailsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingAResultPutsItOnTheShelf() throws Exception {
        final BookSearchActivity activity = search("雾港");
        final String bookId = ((BookItem) activity.resultAdapter.getItem(0).getData()).getId();

        // The child at the header count is the first result row, the same book whose id was read
        // above.
        final TextView add = (TextView) activity.resultList.getChildAt(activity.resultList.getHeaderViewsCount())
                .findViewById(R.id.item_book_result_adapter_add);
        StandIn.tap(add);
        // The add runs asynchronously, so the test polls the device shelf until the book appears.
        StandIn.idleUntil(() -> ShelfStore.getBook(bookId) != null, 60, 100, 500);

        assertNotNull(ShelfStore.getBook(bookId));
        // The book must also be on the server shelf of the logged-in user.
        assertTrue(standIn.server.store().users.get(UserUtil.getUser().getUserID()).shelf.contains(bookId));
        // The row's add button text changes once the book is added.
        assertEquals("已添加", ((TextView) activity.resultList.getChildAt(activity.resultList.getHeaderViewsCount())
                .findViewById(R.id.item_book_result_adapter_add)).getText().toString());
    }
}
