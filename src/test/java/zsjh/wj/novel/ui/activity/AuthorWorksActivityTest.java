package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import zsjh.wj.novel.R;

@RunWith(RobolectricTestRunner.class)
public class AuthorWorksActivityTest {

    @Test
    public void listsTheAuthorsBooks() throws Exception {
        StandInServer server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorWorksActivity.class)
                    .putExtra("extra_book_author", "林间客");
            AuthorWorksActivity activity = Robolectric.buildActivity(AuthorWorksActivity.class, intent).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.author_works_list);
            for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            assertEquals(1, list.getChildCount());
            assertEquals("山河旧梦", ((TextView) list.getChildAt(0).findViewById(R.id.item_search_title)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
