package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelverix.cartoon.CartoonPageAdapter;
import com.pelverix.model.Book;
import com.pelverix.task.ShelfStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.DataSet;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CartoonReadingActivityTest {
    private StandInServer server;
    private Store.Book stored;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("novel.server", server.baseUrl());
        stored = server.store().books.get(DataSet.bookId(6));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<CartoonReadingActivity> open() throws Exception {
        Book book = ShelfStore.fetchBooks(Collections.singletonList(stored.id)).get(0);
        Intent intent = CartoonReadingActivity.createIntent(RuntimeEnvironment.application, book);
        ActivityController<CartoonReadingActivity> c = Robolectric.buildActivity(CartoonReadingActivity.class, intent);
        // the screen comes up in the orientation it asks for (a device recreates it after the request)
        c.get().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        c.setup();
        for (int i = 0; i < 100 && adapter(c).getItemCount() == 0; i++) {
            idle();
        }
        return c;
    }

    private static CartoonPageAdapter adapter(ActivityController<CartoonReadingActivity> c) throws Exception {
        java.lang.reflect.Field f = CartoonReadingActivity.class.getDeclaredField("adapter");
        f.setAccessible(true);
        return (CartoonPageAdapter) f.get(c.get());
    }

    private static android.support.v7.widget.RecyclerView reader(ActivityController<CartoonReadingActivity> c) {
        return c.get().findViewById(com.pelverix.R.id.cartoon_reading_content_reader);
    }

    private static int firstVisible(ActivityController<CartoonReadingActivity> c) {
        return ((android.support.v7.widget.LinearLayoutManager) reader(c).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(50);
    }

    @Test
    public void opensAtFirstPageOfFirstChapterWithItsImages() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        CartoonPageAdapter a = adapter(c);
        assertEquals(stored.chapters.get(0).pages, a.getItemCount());
        com.pelverix.model.Cartoon first = (com.pelverix.model.Cartoon) a.getItem(0).getData();
        assertEquals(0, first.getChapterIndex());
        assertEquals(0, first.getPageIndex());
        assertTrue(first.getUrl(), first.getUrl().startsWith(server.baseUrl()));
        assertTrue("no page on screen", reader(c).getChildCount() > 0 && reader(c).getChildAt(0).getHeight() > 0);
    }

    @Test
    public void scrollingToTheEndOfAChapterContinuesIntoTheNext() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        CartoonPageAdapter a = adapter(c);
        android.support.v7.widget.RecyclerView reader = reader(c);
        int pages = stored.chapters.get(0).pages;
        for (int i = 0; i < 100 && a.getItemCount() <= pages; i++) {
            reader.smoothScrollToPosition(a.getItemCount() - 1);
            idle();
        }
        com.pelverix.model.Cartoon next = (com.pelverix.model.Cartoon) a.getItem(pages).getData();
        assertEquals(1, next.getChapterIndex());
        assertEquals(0, next.getPageIndex());
    }

    @Test
    public void reopeningReturnsToTheSamePage() throws Exception {
        ActivityController<CartoonReadingActivity> c = open();
        for (int i = 0; i < 30; i++) {
            if (i % 10 == 0) reader(c).smoothScrollToPosition(2);
            idle();
        }
        int page = firstVisible(c);
        assertTrue(page > 0);
        c.pause().stop().destroy();
        c = open();
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertEquals(page, firstVisible(c));
    }
}
