/*
 * Checks the DiscussDetailActivity thread screen for book posts taken from the server's store,
 * while signed in as u1002. A like must raise the shown count to 1 and add exactly one entry to
 * the post's likedBy. A reply must show in the thread, and the post must appear as the first child
 * of the first group in BookClubMyCommentActivity. The shown and texts helpers flatten every row
 * that a ListAdapter builds into one pipe-separated string for contains checks.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.adapter.BookCommentAdapter2;
import com.pelverix.model.BookCommentItem;
import com.pelverix.util.UserUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class DiscussDetailActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session("u1002");

    @Test
    public void aLikeShowsInTheThreadAndOnTheServer() throws Exception {
        Store.Post p = null;
        // Keeps the last unliked book post in the map's iteration order, so the count can go from
        // 0 to exactly 1.
        for (Store.Post x : standIn.server.store().posts.values()) if ("book".equals(x.kind) && x.likedBy.isEmpty()) p = x;
        Intent it = DiscussDetailActivity.createBookIntent(RuntimeEnvironment.getApplication(), p.id, "t", "test");
        DiscussDetailActivity a = Robolectric.buildActivity(DiscussDetailActivity.class, it).setup().get();
        // The thread's loading tasks must finish before the like is tapped, or the tap would act
        // on a screen that is not filled yet.
        StandIn.idleUntilTasksDone(a);
        StandIn.tap(a.findViewById(R.id.act_bcsd_bottom_layout_like));
        TextView likes = (TextView) a.findViewById(R.id.act_bcsd_bottom_layout_like_text);
        StandIn.idleUntil(() -> "1".equals(likes.getText().toString()));
        // The server's own record of likes must grow by exactly one, not just the label.
        assertEquals(1, p.likedBy.size());
    }

    /** The texts the rows of a list show. */
    static String shown(ListAdapter rows, ViewGroup parent) {
        // Builds a new view for every adapter position with a null convertView, so rows that are
        // off screen count too. A null adapter gives an empty string. For example, rows showing A
        // and B give "A|B|".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            texts(rows.getView(i, null, parent), sb);
        }
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        // Texts are appended in pre-order, each followed by '|', so a search for "|x|" matches a
        // whole text and not part of one.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void aReplyShowsInTheThreadAndInMyReplies() throws Exception {
        Store.Post p = null;
        // Picks a book post written by someone other than the signed-in user, so the reply is to
        // another user's post.
        for (Store.Post x : standIn.server.store().posts.values()) if ("book".equals(x.kind) && !x.userId.equals(UserUtil.getUser().getUserID())) p = x;
        Intent it = DiscussDetailActivity.createBookIntent(RuntimeEnvironment.getApplication(), p.id, "t", "test");
        DiscussDetailActivity a = Robolectric.buildActivity(DiscussDetailActivity.class, it).setup().get();
        StandIn.idleUntilTasksDone(a);
        StandIn.tap(a.findViewById(R.id.act_bcsd_bottom_layout_comment)); // focuses the input; Robolectric's getCurrentFocus needs telling
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.act_bcsd_bottom_layout_replay_edit));
        ((TextView) a.findViewById(R.id.act_bcsd_bottom_layout_replay_edit)).setText("说得真好");
        // Sends the reply while the input holds focus, as the focus step above arranges.
        StandIn.tap(a.findViewById(R.id.act_bcsd_bottom_layout_send_reply));
        ListView list = (ListView) a.findViewById(R.id.act_bcsd_list);
        // The reply must appear among the texts of all the thread's rows, built fresh from the
        // adapter.
        StandIn.idleUntil(() -> shown(list.getAdapter(), list).contains("说得真好"));

        BookClubMyCommentActivity mine = Robolectric.buildActivity(BookClubMyCommentActivity.class,
                BookClubMyCommentActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ExpandableListView replied = (ExpandableListView) mine.findViewById(R.id.act_book_club_create_expand_lv);
        // p is assigned inside the loop, so it is not effectively final and the lambda below
        // cannot capture it. Its id is copied into a local first.
        String id = p.id;
        // Waits until the adapter exists, has a group, and its first group's first child names
        // this post.
        StandIn.idleUntil(() -> replied.getExpandableListAdapter() != null && replied.getExpandableListAdapter().getGroupCount() > 0
                && id.equals(((BookCommentItem) ((BookCommentAdapter2) replied.getExpandableListAdapter()).getChild(0, 0).getData()).getCommentId()));
    }
}
