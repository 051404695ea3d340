/*
 * Builds a joke detail page entirely in code inside a ScrollView, fills it from one GET request
 * and keeps votes locally by post id. setLayout reads the extras and creates the views. initView
 * attaches the adapters, shows counts from the initial empty DetailModule plus any stored vote,
 * and starts the request. showDetail replaces detail, fills the views and lists, and may scroll to
 * the comments. Votes are stored in SharedPrefUtils under the decimal id before the update request
 * is sent, so the page adds one to the server count locally.
 */
package zsjh.wj.novel.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelverix.net.ServerHost;
import com.zhy.http.okhttp.OkHttpUtils;

import zsjh.wj.novel.adapter.CommentAdapter;
import zsjh.wj.novel.adapter.HotVideoAdapter;
import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.PassageDetailsJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.DetailModule;
import zsjh.wj.novel.util.SharedPrefUtils;
import zsjh.wj.novel.widget.CommentListView;
import zsjh.wj.novel.widget.HotVideoGridView;

/**
 * Detail of one joke (text post): author, text, votes, hot videos and top comments. Extras:
 * DuanZiID, enterType (other than 1 scrolls to the comments once loaded). A vote is kept under
 * the post id like the list's votes, so each post can be voted once.
 */
public class PassageDetailsActivity extends BaseActivity {
    private int duanZiId;
    private int enterType;
    private ScrollView scrollView;
    private TextView backView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView goodView;
    private TextView badView;
    private TextView commentCountView;
    private TextView shareCountView;
    private HotVideoGridView hotVideoGrid;
    private CommentListView commentList;
    private TextView noCommentView;
    private TextView commentTitle;
    private HotVideoAdapter hotVideoAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Starts as an empty module, so showCounts has an object to read before the response arrives.
     */
    private DetailModule detail = new DetailModule();

    private int dp(int v) {
        // Converts dp to pixels; for example dp(12) at density 3 gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Every text row spans the full width with 12 dp side and 6 dp vertical padding.
     */
    private TextView text(LinearLayout parent, float sizeSp, int color) {
        TextView t = new TextView(this);
        t.setTextSize(sizeSp);
        t.setTextColor(color);
        t.setPadding(dp(12), dp(6), dp(12), dp(6));
        parent.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return t;
    }

    @Override
    public void setLayout() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // DuanZiID defaults to 0 when missing; enterType defaults to 1, which means no automatic
        // scroll.
        duanZiId = extras.getInt("DuanZiID");
        enterType = extras.getInt("enterType", 1);
        scrollView = new ScrollView(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        backView = text(page, 16, Color.DKGRAY);
        backView.setText("返回");
        LinearLayout user = new LinearLayout(this);
        user.setGravity(Gravity.CENTER_VERTICAL);
        user.setPadding(dp(12), dp(6), dp(12), dp(6));
        avatarView = new SimpleDraweeView(this);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        user.addView(avatarView, new LinearLayout.LayoutParams(dp(36), dp(36)));
        LinearLayout names = new LinearLayout(this);
        names.setOrientation(LinearLayout.VERTICAL);
        user.addView(names);
        nameView = text(names, 14, Color.DKGRAY);
        timeView = text(names, 12, Color.GRAY);
        page.addView(user);
        contentView = text(page, 17, Color.BLACK);
        LinearLayout counts = new LinearLayout(this);
        goodView = countView(counts);
        badView = countView(counts);
        commentCountView = countView(counts);
        shareCountView = countView(counts);
        page.addView(counts);
        text(page, 15, Color.BLACK).setText("热门视频");
        hotVideoGrid = new HotVideoGridView(this);
        hotVideoGrid.setNumColumns(2);
        page.addView(hotVideoGrid);
        commentTitle = text(page, 15, Color.BLACK);
        commentTitle.setText("热门评论");
        commentList = new CommentListView(this);
        page.addView(commentList);
        noCommentView = text(page, 14, Color.GRAY);
        noCommentView.setText("暂无评论");
        noCommentView.setGravity(Gravity.CENTER);
        scrollView.addView(page);
        setContentView(scrollView);
    }

    private TextView countView(LinearLayout parent) {
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, dp(10), 0, dp(10));
        // Zero width with weight 1 splits the row into four equal columns.
        parent.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return t;
    }

    @Override
    public void initView() {
        hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
        hotVideoGrid.setAdapter(hotVideoAdapter);
        commentAdapter = new CommentAdapter(this);
        commentList.setAdapter(commentAdapter);
        // Counts are drawn before the request returns, from the initial detail plus any stored
        // vote.
        showCounts(SharedPrefUtils.readIntFromSP(this, "" + duanZiId, 0));
        // The id is embedded in the path; for example 42 gives "/duanzi/info-20-42.html?ver=1.0".
        OkHttpUtils.get().url(ServerHost.url("/duanzi/info-20-" + duanZiId + ".html?ver=1.0"))
                .build().execute(new DataCallBack<PassageDetailsJson>() {
                    @Override
                    public void onResponse(PassageDetailsJson result, int id) {
                        showDetail(result);
                    }
                });
    }

    private void showDetail(PassageDetailsJson result) {
        detail = result.detailModule;
        // The avatar is loaded only when its URL is non-empty.
        if (detail.getUserAvatar().length() > 0) {
            avatarView.setImageURI(Uri.parse(detail.getUserAvatar()));
        }
        nameView.setText(detail.getUserName());
        timeView.setText(detail.getSendTime());
        contentView.setText(detail.getTitle());
        // Redrawn with the server counts plus the local vote.
        showCounts(SharedPrefUtils.readIntFromSP(this, "" + duanZiId, 0));
        hotVideoAdapter.setList(result.hotVideo);
        commentAdapter.setList(result.topComment);
        // An empty topComment list shows the placeholder in place of the comment list.
        boolean noComment = result.topComment.isEmpty();
        noCommentView.setVisibility(noComment ? View.VISIBLE : View.GONE);
        commentList.setVisibility(noComment ? View.GONE : View.VISIBLE);
        if (enterType != 1) {
            // The 800 ms delay lets the lists lay out first, so commentTitle.getTop gives its
            // final position.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, commentTitle.getTop());
                }
            }, 800);
        }
    }

    /** vote: 0 none, 1 up, 2 down (stored by post id). */
    private void showCounts(int vote) {
        // A local vote adds one to the shown count; for example server good 10 with vote 1 shows
        // "顶 11", and the bad count is unchanged.
        goodView.setText("顶 " + (detail.getGoodCount() + (vote == 1 ? 1 : 0)));
        badView.setText("踩 " + (detail.getBadCount() + (vote == 2 ? 1 : 0)));
        goodView.setTextColor(vote == 1 ? Color.parseColor("#FF6F6F") : Color.DKGRAY);
        badView.setTextColor(vote == 2 ? Color.parseColor("#FF6F6F") : Color.DKGRAY);
        commentCountView.setText("评论 " + detail.getCommentCount());
        shareCountView.setText("分享 " + detail.getShareCount());
    }

    private void vote(int vote, String type) {
        // Any stored non-zero vote blocks both buttons, so each post takes one vote, up or down.
        if (SharedPrefUtils.readIntFromSP(this, "" + duanZiId, 0) != 0) {
            return;
        }
        // Stored before the request; a failed request does not undo the stored vote.
        SharedPrefUtils.writeIntToSP(this, "" + duanZiId, vote);
        showCounts(vote);
        // type is "digg" or "bury", and the callback adds nothing to DataCallBack's handling.
        OkHttpUtils.post().url(ServerHost.url("/duanzi/updatedata?type=" + type + "&id=" + duanZiId))
                .id(100).build().execute(new DataCallBack<EvaluationRequest>() {
                });
    }

    @Override
    public void setListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(1, "digg");
            }
        });
        badView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(2, "bury");
            }
        });
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the comments header immediately, with no delay.
                scrollView.smoothScrollTo(0, commentTitle.getTop());
            }
        });
    }
}
