/*
 * A form for rating and reviewing a book. onCreate wires the clicks, focuses the title field and
 * posts message 1, which executeMessage handles 500 ms later by showing the keyboard. The star
 * rating is mapped to a description as it changes; on send it is doubled to an integer and checked
 * along with the content, then posted by CommentPostTask, guarded by the submitting flag. On
 * success the activity sends a refresh event to BookClubSpecialActivity, returns the comment,
 * rating and id as its result, and finishes. onResume shows the login link to anyone with no user
 * or only a temporary one.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.CommentPostTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;

public class CommentsAddActivity extends SupperActivity implements View.OnClickListener {
    /**
     * 评分控件
     */
    RatingBar ratingBar;

    /**
     * 显示评分描述文字
     */
    TextView ratingDescView;
    /**
     * 评论标题
     */
    EditText titleEdit;
    /**
     * 评论内容
     */
    EditText contentEdit;
    /**
     * 登录
     */
    View loginView;
    /**
     * 关闭
     */
    View closeView;
    /**
     * 发送
     */
    View sendView;

    /**
     * Set just before the post task starts and cleared in its onFinally, so taps while a post runs
     * are ignored.
     */
    private volatile boolean submitting = false;

    @Override
    protected void initViews() {
        super.initViews();
        ratingBar = (RatingBar) findViewById(R.id.act_comments_add_rating_bar);
        ratingDescView = (TextView) findViewById(R.id.act_comments_add_rating_desc);
        titleEdit = (EditText) findViewById(R.id.act_comments_add_et_title);
        contentEdit = (EditText) findViewById(R.id.act_comments_add_et_content);
        loginView = findViewById(R.id.act_comments_add_go_login);
        closeView = findViewById(R.id.act_comments_add_close);
        sendView = findViewById(R.id.act_comments_add_send_commit);
    }

    /**
     * Only book_id is read in this class; book_title is carried but unused here.
     */
    public static Intent createIntent(Context context, String bookId, String bookTitle) {
        Intent intent = new Intent(context, CommentsAddActivity.class);
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_title", bookTitle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_comments_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        sendView.setBackgroundDrawable(createSendBackground());
        titleEdit.setFocusable(true);
        titleEdit.setFocusableInTouchMode(true);
        titleEdit.requestFocus();
        titleEdit.findFocus();
        // Message 1 is handled in executeMessage, which shows the keyboard on titleEdit.
        sendEmptyMessageDelayed(1, 500);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                String desc = "点亮星星评分";
                // The ranges are upper-inclusive: 1 gives 差劲, 3.5 gives 值得一看, and anything above 4
                // gives 强烈推荐; 0 keeps the prompt.
                if (rating > 0f && rating <= 1) {
                    desc = "差劲";
                } else if (rating > 1f && rating <= 2) {
                    desc = "还行吧";
                } else if (rating > 2f && rating <= 3) {
                    desc = "有点儿意思";
                } else if (rating > 3f && rating <= 4) {
                    desc = "值得一看";
                } else if (rating > 4f) {
                    desc = "强烈推荐";
                }
                ratingDescView.setText(desc);
            }
        });
        // The form starts at five stars, and its text is set directly to match.
        ratingBar.setRating(5);
        ratingDescView.setText("强烈推荐");
    }


    private void updateLoginVisibility() {
        User user = UserUtil.getLoginUser();
        // A temporary user also sees the login link.
        if (user == null || user.isTempUser()) {
            loginView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.GONE);
        }
    }

    /**
     * 发布按钮背景
     */
    private Drawable createSendBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(0xFF529BFF);
        // The 20 dp corner radius is converted to pixels for this screen.
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(this, 20));
        return gradientDrawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is rechecked on each resume, so coming back from login hides the link.
        updateLoginVisibility();
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == 1) {
            KeyBoardManager.getInstance(this).showSoftInput(titleEdit);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginView) {
            startActivity(LoginActivityNew.getLaunchIntent(this));
        } else if (v == closeView) {
            hideSoftInput(contentEdit.getWindowToken());
            finish();
        } else if (v == sendView) {
            onSendClick();
        }
    }

    private void onSendClick() {
        // Stars are doubled and truncated: 4.5 gives 9 and 5 gives 10, while a fraction under half
        // a star gives 0, which submitComment refuses.
        int rating = (int) (ratingBar.getRating() * 2);
        submitComment(contentEdit.getText().toString(), rating);
        hideSoftInput(contentEdit.getWindowToken());
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput(contentEdit.getWindowToken());
    }

    /**
     * 提交评论
     *
     * @param contentStr 内容
     * @param rating     评分
     */
    private void submitComment(final String contentStr, final int rating) {
        // Checks run in order (empty, trimmed length under 5, no rating, post in flight) and each
        // failure returns early; the untrimmed text is what gets sent.
        if (StringUtil.isEmpty(contentStr)) {
            ToastUtil.show(this, "请输入评论内容！");
            return;
        }
        if (contentStr.trim().length() < 5) {
            ToastUtil.show(this, "点评字数太少，请再多写点吧！");
            return;
        }
        if (rating <= 0) {
            ToastUtil.show(this, "请评分后再提交！");
            return;
        }
        // This is checked after validation, so the validation toasts still show during a running
        // post.
        if (submitting) return;
        submitting = true;
        String book_id = getIntent().getStringExtra("book_id");
        String title = titleEdit.getText().toString();
        if (StringUtil.isEmpty(title)) {
            title = "";
        }
        showProgressDialog("正在提交...");
        new CommentPostTask(this, book_id, title, contentStr, rating) {
            @Override
            protected void onSuccess(String s) throws Exception {
                super.onSuccess(s);
                onCommentSuccess(s, contentStr, rating);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // UserNotReallyValid opens the bind-mobile dialog; any other error shows its
                // message as a toast.
                if (e instanceof UserNotReallyValid) {
                    showBindMobileDialog("发布评论");
                } else {
                    ToastUtil.show(CommentsAddActivity.this, e.getMessage());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                submitting = false;
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * 提交评论成功
     *
     * @param commentId  评论id
     * @param contentStr 评论内容
     * @param rating     评分
     */
    private void onCommentSuccess(String commentId, String contentStr,
                                  int rating) {
        // 发送刷新源时的消息
        BaseEvent event = new BaseEvent(new Location(BookClubSpecialActivity.class.getName()));
        // The event is addressed to BookClubSpecialActivity's location with its refresh code.
        event.setWhat(BookClubSpecialActivity.REFRESH_EVENT_WHAT);
        sendEvent(event);

        KeyBoardManager.getInstance(CommentsAddActivity.this).hideSoftInputFromWindow(contentEdit.getWindowToken());
        ToastUtil.show(CommentsAddActivity.this, "评论成功.", Toast.LENGTH_LONG);
        contentEdit.setText("");

        // The caller receives the text, the doubled integer rating and the id string from the
        // server.
        Intent intent = new Intent();
        intent.putExtra("comment", contentStr);
        intent.putExtra("rating", rating);
        intent.putExtra("commentid", commentId);
        setResult(RESULT_OK, intent);

        // finish comes before the final keyboard hide.
        finish();
        hideSoftInput(contentEdit.getWindowToken());
    }
}
