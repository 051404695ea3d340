/*
 * Robolectric tests of FileSystemActivity's file picker, run on files written under the external
 * storage directory. Each test scrolls the list to its end and idles the main looper so the rows
 * are laid out. It then taps rows found by their text and reads the add button, whose label
 * carries the count of checked files. One test checks that a file already added to the shelf
 * cannot be checked again; the other checks that going back out of a folder clears the count.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import zsjh.wj.novel.R;
import zsjh.wj.novel.model.local.CollBookManager;

@RunWith(RobolectricTestRunner.class)
public class FileSystemActivityTest {

    @Test
    public void aFileAddedToTheShelfCannotBePickedAgain() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "雨夜.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("第一章 雨\n夜里下起了雨。\n".getBytes("UTF-8"));
        }
        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.file_system_rv_content);
        Button add = (Button) activity.findViewById(R.id.file_system_btn_add_book);
        // row() only sees rows that are on screen, so the list is scrolled to its last position,
        // where the file sits.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // folders come first
        // Idling the main looper lets the scroll and the layout run before any row is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.tap(row(list, txt.getName()));
        assertEquals("加入书架(1)", add.getText().toString());
        StandIn.tap(add);
        // After adding, the shelf holds exactly this one book, so the second tap below targets a
        // file that is already on the shelf.
        assertEquals(1, CollBookManager.getInstance().getCollBooks().size());

        String before = add.getText().toString();
        StandIn.tap(row(list, txt.getName()));
        // The label is compared with its own value after adding, not with a fixed count, so the
        // test only requires that this tap changes nothing.
        assertEquals(before, add.getText().toString());
    }

    @Test
    public void leavingAFolderWithACheckedFileClearsTheCount() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "下载");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "晴天.txt"))) {
            out.write("第一章 晴\n天晴了。\n".getBytes("UTF-8"));
        }
        FileSystemActivity activity = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.file_system_rv_content);
        Button add = (Button) activity.findViewById(R.id.file_system_btn_add_book);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // after the app's own folder
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.tap(row(list, dir.getName()));
        StandIn.tap(row(list, "晴天.txt"));
        assertEquals("加入书架(1)", add.getText().toString());
        // Going back to the parent folder must reset the label to a count of zero.
        StandIn.tap(activity.findViewById(R.id.file_system_tv_back_last));
        assertEquals("加入书架(0)", add.getText().toString());
    }

    /** The row of the list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // On a RecyclerView, getChildCount counts only the rows that are laid out, so rows off
        // screen are never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // When nothing matches, the test fails with the text it was looking for.
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View v, String text) {
        // A match needs the whole text to be equal. Buttons qualify because they are TextViews.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // For a view that is not a ViewGroup, the loop runs zero times, which ends the depth-first
        // recursion.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
