/*
 * Lists the comments of the book named in the launch intent. onCreate attaches the adapter, loads
 * the comments once with CommentsLoadTask, and wires the add button. That button starts
 * CommentsAddActivity with the same book id and title without asking for a result, so the list
 * here is loaded only in onCreate.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.CommentsAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Comments;
import com.pelverix.task.CommentsLoadTask;

import java.util.List;

/**
 * 评论列表
 */
public class CommentsListActivity extends SupperActivity implements View.OnClickListener {
    /**
     * 评论列表
     */
    ListView commentsList;
    /**
     * 添加评论控件
     */
    View addCommentView;

    /**
     * Created in onCreate before loadComments, so onSuccess always has an adapter to fill.
     */
    CommentsAdapter commentsAdapter = null;

    @Override
    protected void initViews() {
        super.initViews();
        commentsList = (ListView) findViewById(R.id.act_comments_listview);
        addCommentView = findViewById(R.id.act_comments_list_add_comments);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_comments_list;
    }

    /**
     * Uses the same extra keys that CommentsAddActivity.createIntent writes.
     */
    public static Intent createIntent(Context context, String book_id,
                                      String book_title) {
        Intent intent = new Intent(context, CommentsListActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("book_title", book_title);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("评论列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentsAdapter = new CommentsAdapter(this);
        commentsList.setAdapter(commentsAdapter);
        loadComments();
        addCommentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addCommentView) {
            String book_id = getIntent().getStringExtra("book_id");
            startActivity(CommentsAddActivity.createIntent(this, book_id,
                    getIntent().getStringExtra("book_title")));
        }
    }

    /**
     * 加载当前书籍的评论列表
     */
    private void loadComments() {
        String book_id = getIntent().getStringExtra("book_id");
        new CommentsLoadTask(this, book_id) {
            @Override
            protected void onSuccess(List<Comments> cs) throws Exception {
                // A null or empty result keeps whatever the list already shows.
                if (cs == null || cs.size() == 0) {
                    return;
                }
                // The list is cleared before the items are added, so a repeat load does not
                // duplicate rows.
                commentsAdapter.clearItems();
                for (Comments item : cs) {
                    commentsAdapter.addItem(item, null);
                }
                commentsAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Closes any progress dialog, whether or not the load succeeded.
                closeProgressDialog();
            }
        }.execute();

    }
}
