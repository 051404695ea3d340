/*
 * Checks that choosing another storage volume in ChoiceDevInfoActivity moves the books under
 * PathUtil.BOOK_DIR onto it. The test writes one book file and opens the activity. It waits for
 * the volume list and picks a row whose volume path, getExtra1, differs from
 * UserUtil.getDownloadDir(). It gives that volume free space through ShadowStatFs, taps the row
 * and then the dialog's OK button. It then expects the file under ireader/books on the new volume,
 * gone from its old place, with PathUtil.BOOK_DIR now pointing there.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.UserCenterItemLine;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChoiceDevInfoActivityTest {

    @Test
    public void theNewDownloadFolderHoldsTheMovedBooks() throws Exception {
        File book = new File(PathUtil.BOOK_DIR, "book1.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("第一章".getBytes("UTF-8"));
        }
        ChoiceDevInfoActivity a = Robolectric.buildActivity(ChoiceDevInfoActivity.class,
                ChoiceDevInfoActivity.createIntent(RuntimeEnvironment.application)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.act_font_style_list_lv);
        StandIn.idleUntil(() -> list.getCount() - list.getHeaderViewsCount() > 1); // the volumes, listed when two or more
        int row = -1;
        File card = null;
        // The loop never breaks, so the last matching row wins. Rows whose holder is null, whose
        // data is not a UserCenterItemLine, or whose path is the current download directory are
        // passed over.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object holder = list.getAdapter().getItem(i); // null for the pull-to-refresh header
            Object line = holder == null ? null : ((com.pelverix.adapter.ListAdapterBase.ItemHolder) holder).getData();
            if (line instanceof UserCenterItemLine && !((UserCenterItemLine) line).getExtra1().equals(UserUtil.getDownloadDir())) {
                row = i;
                card = new File(((UserCenterItemLine) line).getExtra1());
            }
        }
        // Stops the test before card, still null when nothing matched, is used to register stats
        // or build the target path.
        assertTrue("no other volume is listed", row >= 0);
        ShadowStatFs.registerStats(card, 100000, 90000, 90000); // 4 KB blocks: about 350 MB free
        StandIn.tapRow(list, row);
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null); // a list clicks after the row's pressed state
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));
        StandIn.idleUntilTasksDone(a);
        // The expected destination is the ireader/books folder under the chosen volume's root,
        // keeping the file name.
        File moved = new File(card, "ireader/books/book1.txt");
        assertTrue(moved.isFile());
        // The old copy must be gone, so a copy that leaves the source behind fails here.
        assertFalse(book.exists());
        // PathUtil.BOOK_DIR is read again after the move, so this passes only if the field now
        // names the folder on the chosen volume.
        assertEquals(moved.getAbsolutePath(), new File(PathUtil.BOOK_DIR, "book1.txt").getAbsolutePath());
    }
}
