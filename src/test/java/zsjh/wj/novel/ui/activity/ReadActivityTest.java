/*
 * Robolectric tests that the reader opens a book at its first chapter and that taps on the right
 * side of the page turn into the second chapter. One test opens DataSet book 1 from a server it
 * starts and stops itself. The other writes a two-chapter txt file, adds it to the shelf through
 * FileSystemActivity, checks the two-entry contents list and then opens the book as collected.
 * Both tests share a helper that reads the private mPageLoader by reflection, waits for its text,
 * taps, and checks chapter position and progress. awaitText is package-visible and is also used by
 * the change-source test.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelverix.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.novel.ui.adapter.CheckableFileAdapter;
import standin.DataSet;
import standin.StandInServer;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.widget.page.ChapterItem;
import zsjh.wj.novel.widget.page.PageLoader;
import zsjh.wj.novel.widget.page.PageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {

    @Test
    public void opensTheBookAndPagesIntoTheSecondChapter() throws Exception {
        StandInServer server = StandIn.start();
        try {
            CollBookBean book = new CollBookBean();
            book.set_id(DataSet.bookId(1));
            book.setTitle("山河旧梦");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                    .putExtra("extra_coll_book", book);
            pagesIntoTheSecondChapter(Robolectric.buildActivity(ReadActivity.class, intent).setup().get());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTxtAddedThroughTheFileListOpensAtItsFirstChapter() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "雨夜.txt");
        txt.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("第一章 雨夜\n");
        // Forty long lines make the first chapter fill more than one page, which the progress
        // check in the helper needs.
        for (int i = 0; i < 40; i++) {
            text.append("雨一直下，街灯在水里摇晃，他撑着伞走过第").append(i).append("个路口。\n");
        }
        try (OutputStream out = new FileOutputStream(txt)) {
            // The second chapter's heading follows the long first chapter, which gives the
            // contents list its two entries.
            out.write((text + "第二章 天晴\n太阳出来了。\n").getBytes("UTF-8"));
        }
        FileSystemActivity files = Robolectric.buildActivity(FileSystemActivity.class).setup().get();
        RecyclerView list = (RecyclerView) files.findViewById(R.id.file_system_rv_content);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The row is found through its File in the adapter rather than by its text, and it is
            // tapped through its view holder's item view.
            if (txt.equals(((CheckableFileAdapter) list.getAdapter()).getItem(i))) {
                StandIn.tap(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        StandIn.tap(files.findViewById(R.id.file_system_btn_add_book));
        CollBookBean book = CollBookManager.getInstance().getCollBooks().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.EXTRA_IS_COLLECTED, true).putExtra(ReadActivity.EXTRA_COLL_BOOK, book);
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ListView contents = (ListView) activity.findViewById(R.id.read_iv_category);
        assertEquals(2, contents.getAdapter().getCount());
        assertEquals("第一章 雨夜", ((ChapterItem) contents.getAdapter().getItem(0)).getTitle());
        pagesIntoTheSecondChapter(activity);
    }

    /** The first chapter's text shows, a tap on the right turns a page, more taps reach the second chapter's text. */
    private static void pagesIntoTheSecondChapter(ReadActivity activity) throws InterruptedException {
        PageView page = (PageView) activity.findViewById(R.id.read_pv_page);
        PageLoader loader = ReflectionHelpers.getField(activity, "mPageLoader");
        awaitText(loader);
        assertEquals(0, loader.getCurrentChapterPosition());
        // The tap lands 10 pixels inside the right edge at mid-height; on a page 480 pixels wide,
        // x is 470.
        tap(page, page.getWidth() - 10, page.getHeight() / 2);
        assertEquals(1, loader.getProgress()); // the first chapter fills more than one page
        // The loop allows at most 30 more taps and stops as soon as the chapter position leaves 0.
        // A chapter that never ends therefore fails at the assertion below instead of looping
        // forever.
        for (int i = 0; i < 30 && loader.getCurrentChapterPosition() == 0; i++) {
            tap(page, page.getWidth() - 10, page.getHeight() / 2);
        }
        assertEquals(1, loader.getCurrentChapterPosition());
        // The second chapter's text may also need loading, so the helper waits for it again.
        awaitText(loader);
    }

    /** Idles while the chapter text downloads; fails unless the page shows it. */
    static void awaitText(PageLoader loader) throws InterruptedException {
        // A first idle of 100 ms of looper time runs whatever main-thread work is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Up to 50 rounds each sleep 100 ms of real time, which gives background loading about 5
        // seconds in all. Each round then runs 100 ms of queued main-looper work.
        for (int i = 0; i < 50 && loader.getStatus() != PageLoader.STATUS_FINISH; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(PageLoader.STATUS_FINISH, loader.getStatus());
    }

    private static void tap(View v, float x, float y) {
        // Both events share downTime t, and the up event comes 50 ms later, far short of a long
        // press, so the view sees a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
