/*
 * Robolectric test of switching a book's source from the reader. It opens ReadActivity for DataSet
 * book 5, taps the page centre and then the change-source item, and builds
 * BookChangeSourceActivity from the intent the reader started. Tapping the third source row must
 * start the reader again with extra_is_source_type 1. The new reader's page loader, read by
 * reflection, must then hold three chapters, and its first page must show the other site's text.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.DataSet;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.widget.page.PageLoader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookChangeSourceActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void pickingTheOtherSourceReopensTheReaderOnIt() throws Exception {
        CollBookBean book = new CollBookBean();
        book.set_id(DataSet.bookId(5));
        book.setTitle("春风十里");
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("extra_coll_book", book)).setup().get();
        StandIn.tap(reader.findViewById(R.id.read_pv_page)); // the page's centre opens the menu
        StandIn.tap(reader.findViewById(R.id.read_tv_change_resource));

        // Robolectric does not launch a started activity itself, so the test takes the intent the
        // reader started and builds the next activity from it by hand.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        BookChangeSourceActivity change = Robolectric.buildActivity(BookChangeSourceActivity.class, intent).setup().get();
        RecyclerView sources = (RecyclerView) change.findViewById(R.id.changesource_contentlist);
        // rows: the current source, this site's copy, the other site's copy ("优质书源", its own text)
        StandIn.idleUntil(() -> sources.getChildCount() >= 3, 50, 100, 0);
        // Index 2 is the third laid-out row, which is the other site's copy in the row order noted
        // above.
        StandIn.tap(sources.getChildAt(2));

        intent = shadowOf(change).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("extra_is_source_type", 0));
        ReadActivity onSource = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        PageLoader loader = ReflectionHelpers.getField(onSource, "mPageLoader");
        // awaitText idles until the loader reports STATUS_FINISH, so the chapter text has arrived
        // before the chapters and pages are read.
        ReadActivityTest.awaitText(loader);
        assertEquals(3, loader.getCollBook().getBookChapters().size());
        List<List<String>> pages = ReflectionHelpers.getField(loader, "pages");
        // The line at index 1 of the first page is trimmed and stripped of ideographic spaces
        // (U+3000) before the prefix check. The whole first page's text serves as the failure
        // message.
        assertTrue(pages.get(0).toString(), pages.get(0).get(1).trim().replace("\u3000", "").startsWith("优质书源版："));
    }
}
