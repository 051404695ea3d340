/*
 * Exercises CommentsAddActivity while signed in as u1002, against book 2 of DataSet. The first
 * test starts from BookDetailsActivity and follows its comment button to the add screen, which is
 * started for a result. It posts a review and hands the add screen's result back to the details
 * screen. It then checks both the details preview and a newly opened CommentsListActivity. The
 * second test posts empty text through write and expects a toast while the screen stays open.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.model.Comments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DataSet;

@RunWith(RobolectricTestRunner.class)
public class CommentsAddActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");
    /**
     * Book 2 is chosen because it already has reviews, which the preview row count below relies
     * on.
     */
    private final String bookId = DataSet.bookId(2);

    /**
     * Opens a fresh add screen on bookId, fills the content field and taps send. It returns
     * without waiting, so each caller decides how long to idle.
     */
    private CommentsAddActivity write(String content) {
        Intent it = CommentsAddActivity.createIntent(RuntimeEnvironment.getApplication(), bookId, "t");
        CommentsAddActivity a = Robolectric.buildActivity(CommentsAddActivity.class, it).setup().get();
        ((EditText) a.findViewById(R.id.act_comments_add_et_content)).setText(content);
        StandIn.tap(a.findViewById(R.id.act_comments_add_send_commit));
        return a;
    }

    @Test
    public void aPostedReviewShowsOnTheDetailsPageAndInTheBooksCommentList() throws Exception {
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.buildIntentWithTitle(RuntimeEnvironment.getApplication(), bookId, "t", "test")).setup().get();
        // The add-to-shelf button turning enabled is taken as the sign that the details have
        // loaded before the comment entry is tapped.
        StandIn.idleUntil(() -> details.findViewById(R.id.act_detail_bottom_layout_add_shelf).isEnabled());
        StandIn.tap(details.findViewById(R.id.act_book_detail_start_to_comments));
        // The add screen is built from the intent that the details screen really started, so it
        // gets whatever extras the details screen put in. getNextStartedActivityForResult also
        // takes that intent off the queue.
        Intent toAdd = shadowOf(details).getNextStartedActivityForResult().intent;
        CommentsAddActivity a = Robolectric.buildActivity(CommentsAddActivity.class, toAdd).setup().get();
        ((EditText) a.findViewById(R.id.act_comments_add_et_content)).setText("a fine book, well told");
        StandIn.tap(a.findViewById(R.id.act_comments_add_send_commit));
        // The add screen finishing is the sign that the post succeeded and its result intent is
        // set.
        StandIn.idleUntil(a::isFinishing);
        // Robolectric does not pass results between activities on its own, so the add screen's
        // result is delivered to the details screen by hand with RESULT_OK.
        shadowOf(details).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        ListView preview = (ListView) details.findViewById(R.id.act_book_detail_comments_linear_layout);
        // book 2 has two reviews: the new one shows at once as the third row on screen
        StandIn.idleUntil(() -> preview.getChildCount() == 3 && BookDetailsActivityTest.shown(preview).contains("|a fine book, well told|"));

        Intent it = CommentsListActivity.createIntent(RuntimeEnvironment.getApplication(), bookId, "t");
        ListView list = (ListView) Robolectric.buildActivity(CommentsListActivity.class, it).setup().get().findViewById(R.id.act_comments_listview);
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Item 0 must be the new review, so the list screen puts the newest review first.
        assertEquals("a fine book, well told", ((Comments) ((com.pelverix.adapter.CommentsAdapter) list.getAdapter()).getItem(0).getData()).getContent());
    }

    @Test
    public void anEmptyReviewIsRefused() throws Exception {
        CommentsAddActivity a = write("");
        // Running the main looper lets any posted work behind the validation run before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        // The screen must not finish on refused input, so the user can still type a review.
        assertTrue(!a.isFinishing());
    }
}
