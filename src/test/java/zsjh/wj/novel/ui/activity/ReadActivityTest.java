package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelverix.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.StandInServer;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.CollBookBean;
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
            ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
            PageView page = (PageView) activity.findViewById(R.id.read_pv_page);
            PageLoader loader = ReflectionHelpers.getField(activity, "mPageLoader");
            awaitText(loader);
            tap(page, page.getWidth() - 10, page.getHeight() / 2);
            assertEquals(1, loader.getProgress()); // the first chapter fills more than one page
            for (int i = 0; i < 30 && loader.getCurrentChapterPosition() == 0; i++) {
                tap(page, page.getWidth() - 10, page.getHeight() / 2);
            }
            assertEquals(1, loader.getCurrentChapterPosition());
            awaitText(loader);
        } finally {
            server.stop();
        }
    }

    /** Idles while the chapter text downloads; fails unless the page shows it. */
    static void awaitText(PageLoader loader) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 50 && loader.getStatus() != PageLoader.STATUS_FINISH; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(PageLoader.STATUS_FINISH, loader.getStatus());
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
