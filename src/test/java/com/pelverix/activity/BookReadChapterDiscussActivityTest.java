/*
 * Posts a chapter topic as u1002. It opens the discussion list for the first chapter of book 1 and
 * starts the add screen from the bottom bar. After posting the text there, it hands RESULT_OK back
 * to the list so the list reloads, then waits for the new text among the list rows.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class BookReadChapterDiscussActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");

    @Test
    public void aPostedChapterTopicIsListed() throws Exception {
        // The chapter ID comes from the store, so the list asks the server for a chapter it holds.
        String chapterId = standIn.server.store().books.get(DataSet.bookId(1)).chapters.get(0).id;
        BookReadChapterDiscussActivity list = Robolectric.buildActivity(BookReadChapterDiscussActivity.class,
                BookReadChapterDiscussActivity.newIntent(RuntimeEnvironment.getApplication(), chapterId, "第1章", DataSet.bookId(1), "t", "")).setup().get();
        StandIn.idleUntilTasksDone(list); // the first load: a load asked for while one runs is dropped
        StandIn.tap(list.findViewById(R.id.act_book_read_chapter_discuss_bottom));
        // The add screen is started for a result; peek leaves the request queued so the get below
        // can take it.
        StandIn.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        BookReadChapterDiscussAddActivity add = Robolectric.buildActivity(BookReadChapterDiscussAddActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.act_chapter_discuss_add_et_content)).setText("河边那段写得最动人");
        StandIn.tap(add.getActionBarMenu().getItems().get(0).getView()); // 发表
        StandIn.idleUntil(add::isFinishing);
        // Passing the same intent matches the list's pending request; the result carries no data,
        // only RESULT_OK.
        shadowOf(list).receiveResult(toAdd, Activity.RESULT_OK, null);
        ListView rows = (ListView) list.findViewById(R.id.act_book_read_chapter_discuss_list);
        StandIn.idleUntil(() -> DiscussDetailActivityTest.shown(rows.getAdapter(), rows).contains("河边那段写得最动人"));
    }
}
