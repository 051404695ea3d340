/*
 * Checks that the download-all button of a recommended book list puts each listed book on the
 * shelf, writes its book file and closes the screen. The two ids reach the activity joined by
 * ':::' in one intent string, and the test waits until both book files are non-empty.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class RecommendBookListActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void downloadAllPutsTheListedBooksOnTheShelfWithTheirText() throws Exception {
        StandIn.login("");
        final String[] ids = {DataSet.bookId(1), DataSet.bookId(5)};
        final RecommendBookListActivity a = Robolectric.buildActivity(RecommendBookListActivity.class,
                RecommendBookListActivity.createIntentWithIds(RuntimeEnvironment.getApplication(),
                        ids[0] + ":::" + ids[1], "推荐")).setup().get();
        final View download = a.findViewById(R.id.act_pf_list_btn_download_all);
        // The download button is only tapped once it has become visible.
        StandIn.idleUntil(() -> download.getVisibility() == View.VISIBLE, 60, 100, 500);
        StandIn.tap(download);
        StandIn.idleUntil(() -> new File(PathUtil.bookFilePath(ids[0])).length() > 0 && new File(PathUtil.bookFilePath(ids[1])).length() > 0, 60, 100, 500);
        // Finishing is checked only after both files have content, so the screen is expected to
        // close after the downloads.
        assertTrue(a.isFinishing());
        for (String id : ids) {
            assertNotNull(ShelfStore.getBook(id));
            assertTrue(new File(PathUtil.bookFilePath(id)).length() > 0);
        }
    }
}
