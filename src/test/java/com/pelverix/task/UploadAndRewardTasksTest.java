/*
 * Drives two background jobs against the StandIn server while logged in as "u1002". The first test
 * sends a temporary text file through BookUploadRoboTask and then finds the uploaded book by title
 * in the server's store. The second test runs UserAddGoldTask for the share reward twice in a row
 * and records each outcome. The first call must succeed with a coupon, and the second must fail
 * with the daily-limit message.
 */
package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.core.sdk.core.BaseApplication;
import com.pelverix.StandIn;
import com.pelverix.model.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import roboguice.activity.RoboActivity;

/** The background jobs that send a book file and claim the share reward. */
@RunWith(RobolectricTestRunner.class)
public class UploadAndRewardTasksTest {
    /**
     * Every test here runs as the logged-in user "u1002".
     */
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");

    @Test
    public void localBookFileUploadsAndShowsOnTheServer() throws Exception {
        File file = File.createTempFile("import", ".txt");
        // The file is written as UTF-8, so its Chinese chapter heading and body reach the upload
        // intact.
        Files.write(file.toPath(), "第一章 雨夜\n窗外的雨下了一夜。".getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.setBookID("local-1");
        book.setBookTitle("雨夜");
        book.setBookAuthor("佚名");
        book.setBookDesc("一夜的雨");
        book.setTmpImportFilePath(file.getAbsolutePath());
        // The store's book count before the upload; the wait below ends once it grows.
        final int before = standIn.server.store().books.size();
        BookUploadRoboTask.sendUploadEvent(BaseApplication.getDefaultMessageSender(), null, book);
        StandIn.idleUntil(() -> standIn.server.store().books.size() > before);
        standin.Store.Book uploaded = null;
        // Picks the book by its title. If several books share the title, the last one in iteration
        // order wins.
        for (standin.Store.Book b : standIn.server.store().books.values()) {
            if ("雨夜".equals(b.title)) {
                uploaded = b;
            }
        }
        assertNotNull(uploaded);
        // The uploaded text must have become at least one chapter, and the first chapter must hold
        // the body line.
        assertTrue(uploaded.chapters.get(0).text.contains("窗外的雨下了一夜"));
    }

    @Test
    public void shareRewardIsGivenOnceADay() throws Exception {
        Activity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        // One slot per run. A slot holds either the success result or the exception, so a non-null
        // slot means that run has finished.
        final Object[] results = new Object[2];
        for (int i = 0; i < 2; i++) {
            // A final copy of the loop index, so the anonymous task can write to its own slot.
            final int n = i;
            new UserAddGoldTask(activity, UserAddGoldTask.ProductId.share) {
                @Override
                protected void onSuccess(Object o) {
                    results[n] = o;
                }

                @Override
                protected void onException(Exception e) {
                    results[n] = e;
                }
            }.execute();
            // Waits for each run before starting the next, so the second claim comes after the
            // first has been recorded.
            StandIn.idleUntil(() -> results[n] != null);
        }
        // The first claim answers with a map whose "coupon" entry is 5.
        assertEquals(5, (int) ((Map<String, Integer>) results[0]).get("coupon"));
        // A second claim on the same day reaches onException with this message.
        assertEquals("今日分享任务已完成", ((Exception) results[1]).getMessage());
    }
}
