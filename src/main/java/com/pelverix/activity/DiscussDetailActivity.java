/*
 * Shows one discussion thread. A header holds the poster, the content, an optional rating, a book
 * card and up to three liker avatars, and a paged reply list follows with like and reply controls
 * at the bottom. The static factories fix an "action" code from 0 to 3, which later picks the
 * title, the header layout, the request type for likes and replies, and the list query. onCreate
 * builds the header and footer, wires the listeners and starts page 1 through loadDiscussList,
 * whose callbacks bind the header once and fill the adapter. A global layout listener infers
 * keyboard visibility and swaps the bottom bar for the reply box, while replyTargetId,
 * commentCount and praiseCount are shared by the list, reply and like paths.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.DiscussListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.DiscussListTask;
import com.pelverix.task.bookclub.LikeTask;
import com.pelverix.task.bookclub.ReplyTask;
import com.pelverix.task.bookclub.RequestType;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.DiscussTextHelper;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import java.util.HashMap;
import java.util.List;

import com.pelverix.util.UrlUtil;
import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;

public class DiscussDetailActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Empty-state view inside the header. updateCommentCount shows it only when the count is zero
     * or less and the adapter has no rows, and a page that returns rows hides it.
     */
    private LinearLayout emptyLayout;
    //点赞人数文字
    private TextView praiseText;
    //发布者头像
    private CircleImageView avatarView;

    private TextView nameText, dateText;

    private ExpandableSpanTextView contentText;

    /**
     * Root view used both to measure the visible window for keyboard detection and as the host for
     * the error view when page 1 fails.
     */
    ViewGroup layoutContainer;

    PullToRefreshListView listView;
    //底部发表评论布局
    LinearLayout bottomCommentLayout;
    //底部点赞布局
    View likeLayout;
    //底部点赞图标
    ImageView likeIcon;
    //底部点赞文字
    TextView likeText;
    //底部评论布局
    View commentLayout;
    //底部评论文字
    TextView commentText;

    // 底部回复布局
    LinearLayout replyLayout;
    // 回复文框
    EditText replyEdit;
    // 发送按钮
    TextView sendReplyButton;


    /**
     * Holds the reply rows. A page 1 result clears it before adding, and later pages append. It is
     * destroyed in onDestroy.
     */
    private DiscussListAdapter adapter;

    /**
     * replyTargetId is null for a reply to the discussion itself and holds a row's id once the
     * user taps that row. It is cleared after a successful send, or when the keyboard closes on an
     * empty box. sourceFrom is reused as the target Location of count events.
     */
    private String discussId, replyTargetId, sourceFrom;

    /**
     * Set from the intent extra, and -1 when the extra is absent, which makes onCreate finish the
     * screen.
     */
    private int action;
    // 头部view
    private View headerView;

    /**
     * Last page actually added to the adapter, and a bottom refresh asks for pageIndex + 1. It
     * moves only when a page returns rows.
     */
    private int pageIndex = 1;

    /**
     * True once a load reports no more pages. onBottomRefresh then shows the footer instead of
     * requesting another page.
     */
    private boolean allLoaded = false;

    /**
     * The header is bound only from the first non-null header. Later reloads, for example after a
     * reply, skip rebinding, so locally adjusted counts are not overwritten.
     */
    private boolean needBindHeader = true;

    // 是否启用夜间模式
    private boolean nightMode = false;

    /**
     * Guard for loadDiscussList: while a request runs, further calls return at once, so a refresh
     * started meanwhile is dropped.
     */
    private boolean loading = false;

    private boolean diskGuaHaoOpened = false;

    /**
     * Last keyboard height measured by the layout listener, so the bottom bar is swapped only when
     * that height changes.
     */
    private int keyboardHeight = 0;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            layoutContainer.getWindowVisibleDisplayFrame(rect);
            int screenHeight = SupperApplication.getScreenHeight();
            // The keyboard height is the screen height minus the bottom of the visible frame. For
            // example, a 1920 px screen with the frame ending at 1100 gives 820.
            int keyboardHeight = screenHeight - rect.bottom;
            if (DiscussDetailActivity.this.keyboardHeight == keyboardHeight) {
                return;
            } else {
                DiscussDetailActivity.this.keyboardHeight = keyboardHeight;
            }
            // Counts as open only above a third of the screen: 820 > 640 in the example above,
            // while a frame reaching the bottom gives 0 and leaves the bottom bar shown.
            boolean active = keyboardHeight > screenHeight / 3;
            if (active) {
                bottomCommentLayout.setVisibility(View.GONE);
                replyLayout.setVisibility(View.VISIBLE);
            } else {
                replyLayout.setVisibility(View.GONE);
                bottomCommentLayout.setVisibility(View.VISIBLE);
                // A half-typed reply and its target survive the keyboard closing. Only an empty
                // box resets to the generic hint and to the discussion itself as the target.
                if (TextUtils.isEmpty(replyEdit.getText())) {
                    replyEdit.setHint("加入讨论吧");
                    replyTargetId = null;
                }
            }
        }
    };

    /**
     * Seeded from the header in bindHeader, then bumped locally after a successful reply or like
     * and sent out through reportCounts.
     */
    private int commentCount = 0, praiseCount = 0;

    /**
     * create {discussList activity} intent with action 0
     *
     * @param context    current ctx
     * @param discussId  discussId
     * @param sourceFrom sourceFrom
     * @return intent
     */
    public static Intent createIntent(Context context, String discussId, String sourceFrom) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        // Action 0 carries no title, and onActionBarCreate supplies a fixed one for it.
        intent.putExtra("action", 0);
        intent.putExtra("id", discussId);
        intent.putExtra("from", sourceFrom);
        return intent;
    }

    /**
     * create
     * {discussList activity} intent with action 1
     *
     * @param context    current ctx
     * @param discussId  discussId
     * @param title      title
     * @param sourceFrom sourceFrom
     * @return intent
     */
    public static Intent createTitledIntent(Context context, String discussId, String title, String sourceFrom) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        // Action 1 shows the header rating bar and uses the Comment request type.
        intent.putExtra("action", 1);
        intent.putExtra("title", title);
        intent.putExtra("id", discussId);
        intent.putExtra("from", sourceFrom);
        return intent;
    }

    /**
     * create
     * {discussList activity} intent with action 2
     *
     * @param context    current ctx
     * @param discussId  discussId
     * @param title      title
     * @param sourceFrom sourceFrom
     * @return intent
     */
    public static Intent createBookIntent(Context context, String discussId, String title, String sourceFrom) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        // Action 2 turns on bookMode in bindHeader, which shows the book card and changes how
        // ensureWebView lays out the praise section.
        intent.putExtra("action", 2);
        intent.putExtra("title", title);
        intent.putExtra("id", discussId);
        intent.putExtra("from", sourceFrom);
        return intent;
    }

    /**
     * create {discussList activity} intent with action 3
     *
     * @param context    current ctx
     * @param discussId  discussId
     * @param title      title
     * @param sourceFrom sourceFrom
     * @return intent
     */
    public static Intent createChapterIntent(Context context, String discussId, String title, String sourceFrom) {
        Intent intent = new Intent(context, DiscussDetailActivity.class);
        // Action 3 hides the rating, uses the Chapter request type and is the only action that can
        // turn on night mode.
        intent.putExtra("action", 3);
        intent.putExtra("title", title);
        intent.putExtra("id", discussId);
        intent.putExtra("from", sourceFrom);
        return intent;
    }

    @Override
    protected void initViews() {
        super.initViews();
        layoutContainer = (ViewGroup) findViewById(R.id.act_bcsd_layout_container);
        listView = (PullToRefreshListView) findViewById(R.id.act_bcsd_list);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.act_bcsd_bottom_layout_well_comment);
        likeLayout = findViewById(R.id.act_bcsd_bottom_layout_like);
        likeIcon = (ImageView) findViewById(R.id.act_bcsd_bottom_layout_like_icon);
        likeText = (TextView) findViewById(R.id.act_bcsd_bottom_layout_like_text);
        commentLayout = findViewById(R.id.act_bcsd_bottom_layout_comment);
        commentText = (TextView) findViewById(R.id.act_bcsd_bottom_layout_comment_text);
        replyLayout = (LinearLayout) findViewById(R.id.act_bcsd_bottom_layout_replay);
        replyEdit = (EditText) findViewById(R.id.act_bcsd_bottom_layout_replay_edit);
        sendReplyButton = (TextView) findViewById(R.id.act_bcsd_bottom_layout_send_reply);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Extras are read here rather than in onCreate. onCreate checks action and discussId after
        // super.onCreate, so it relies on these fields being set by then.
        discussId = getIntent().getStringExtra("id");
        action = getIntent().getIntExtra("action", -1);
        sourceFrom = getIntent().getStringExtra("from");
        // Only action 0 uses a fixed title. The others show the caller's title, which is null if
        // that extra is absent.
        String title = action == 0 ? "书荒互助" : getIntent().getStringExtra("title");
        return new ActionBarMenu(title);
    }

    private void applyNightModeIfEnabled() {
        // nightMode stays false unless the reader style is in night mode. When it is, the divider
        // is swapped even if no action bar menu exists.
        if (ReaderStyle.isNightMode()) {
            nightMode = true;
            listView.setDivider(getResources().getDrawable(R.drawable.inset_padding_divider_night));
            if (getActionBarMenu() == null) {
                return;
            }
            // Posted to the global view's queue so the recoloring runs later on the UI thread. Any
            // exception while recoloring is ignored, and the bar keeps whatever colors it already
            // had.
            getGlobalView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ActionBarMenu me = getActionBarMenu();
                        int iconColor = getResources().getColor(R.color.col_353C46);
                        int bgcolor = getResources().getColor(R.color.col_101418);
                        me.getViewGroup().setBackgroundColor(bgcolor);
                        me.getIconView().setColorFilter(iconColor);
                        me.getTitleView().setTextColor(iconColor);
                        me.getBorderView().setBackgroundColor(bgcolor);
                        // The status bar color and the ripple background are applied only on
                        // Lollipop or above, as reported by AnalyticsUtil.
                        if (AnalyticsUtil.isLollipopOrAbove()) {
                            getWindow().setStatusBarColor(bgcolor);
                            setViewBackgroundRes(me.getLeftLayout(), R.drawable.back_ripple_xdf_night);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid action or id closes the screen before anything is built.
        if (action == -1 || StringUtil.isEmpty(discussId)) {
            finish();
            return;
        }
        diskGuaHaoOpened = UserUtil.getConfig().getOpenDiskGuaHao() == 1;
        adapter = new DiscussListAdapter(this);
        // Night mode applies only to chapter discussions opened from a caller whose "from" extra
        // contains that class name. Other entries stay in day colors even when the reader is in
        // night mode.
        if (action == 3) {
            String from = getIntent().getStringExtra("from");
            if (from != null && from.contains("BookReadChapterDiscussActivity")) {
                applyNightModeIfEnabled();
                adapter.setNightMode(nightMode);
            }
        }

        // applyNightModeIfEnabled must run before these calls, because the header and footer builders read
        // nightMode when they pick colors.
        initLayoutInflater();
        addDiscussHeader();
        addAllShownFooter();

        listView.setAdapter(adapter);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        sendReplyButton.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        replyEdit.addTextChangedListener(replyTextWatcher);

        // The first load shows the progress dialog, and later refreshes rely on the list's own
        // indicators.
        loadDiscussList(1, true);
        // The listener is added once the views exist, and onDestroy removes it.
        registerContainerLayoutListener();

        // Night mode sets dark send-button colors and attaches tag strings to views, while day
        // mode sets only the light send-button colors. Both match the empty-box state that
        // replyTextWatcher applies.
        if (nightMode) {
            sendReplyButton.setTextColor(0xff1c232c);
            sendReplyButton.setBackgroundResource(R.drawable.sh_book_detail_comment_replay_night);
            sendReplyButton.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
            layoutContainer.setTag("sx:ls_item_background_col:background");
            likeIcon.setTag("sx:ls_chapter_discuss_list_bottom_reply:tint");
            likeText.setTag("sx:ls_chapter_discuss_list_bottom_reply:textColor");
            commentText.setTag("sx:ls_chapter_discuss_list_bottom_reply:textColor");
            findViewById(R.id.act_bcsd_bottom_layout_comment_icon).setTag("sx:ls_chapter_discuss_list_bottom_reply:tint");
            replyEdit.setTag("sx:ls_chapter_discuss_list_item_time:textColorHint");
            findViewById(R.id.act_bcsd_layout_bottom_divider).setTag("sx:ls_fg_book_mark_lv_item_divider:background");
            findViewById(R.id.act_bcsd_bottom_line).setTag("sx:ls_fg_book_mark_lv_item_divider:background");
        } else {
            sendReplyButton.setTextColor(0xff919191);
            sendReplyButton.setBackgroundResource(R.drawable.sh_book_detail_comment_replay);
        }

        // The like state is restored only for a user with a non-empty id. Otherwise the like
        // layout keeps its state from the layout file.
        User user = UserUtil.getCurrentUser();
        String _id = (user == null ? "" : user.getUserID());
        if (!StringUtil.isEmpty(_id)) {
            boolean like = LikeTask.isLiked(_id, discussId);
            if (like) {
                likeLayout.setEnabled(false);
                likeIcon.setImageResource(R.drawable.ic_book_liked_new);
            } else {
                likeLayout.setEnabled(true);
                likeIcon.setImageResource(R.drawable.ic_book_like_new);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == likeLayout) {
            likeDiscuss();
            trackEvent2("Comment_Detail_Click", "点赞");
        } else if (v == commentLayout) {
            // Temporary users are sent to login instead of getting the reply box.
            if (isTempUser()) {
                startActivity(LoginActivityNew.getLaunchIntent(this));
                return;
            }
            KeyBoardManager.getInstance(this).showSoftInput(replyEdit);
            trackEvent2("Comment_Detail_Click", "评论");

        } else if (v == sendReplyButton) {
            // Whitespace-only input counts as empty and is rejected with a toast before any
            // request.
            String content = replyEdit.getText().toString().trim();
            if (StringUtil.isEmpty(content)) {
                ToastUtil.show(this, "回复不能为空！");
                return;
            }
            sendReply(content);
        } else if (v == bookLayout) {
            if (header == null)
                return;
            BookItem book = header.getBook();
            if (book == null)
                return;
            String bookId = book.getId();
            if (StringUtil.isEmpty(bookId))
                return;
            startActivity(BookDetailsActivity.buildIntentWithTitle(this, bookId, book.getTitle(), this.getClass().getSimpleName()));
        } else if (v == avatarView) {
            // The poster avatar opens the profile only when the header has a user id and the
            // config's getA2() equals 1.
            if (header != null) {
                String targetId = header.getUserId();
                if (StringUtil.isNotEmpty(targetId) && UserUtil.getConfig().getA2() == 1) {
                    startActivity(PersonHomePageActivityNew.createIntent(this, targetId));
                }
            }
        }
    }

    @Override
    public void onTopRefresh() {
        // Pull-down reloads page 1 without a dialog. Page 1 clears the adapter only if rows come
        // back.
        loadDiscussList(1, false);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true when a next-page load was requested. Once all pages are loaded it returns
        // false and shows the footer only when the adapter has more than three rows, so short
        // threads end without it.
        boolean result = false;
        if (!allLoaded) {
            loadDiscussList(pageIndex + 1, false);
            result = true;
        } else {
            if (adapter.getCount() > 3) {
                footerView.setVisibility(View.VISIBLE);
            }

        }
        return result;
    }

    @Override
    public void onRetry() {
        // A retry starts again from page 1 without a dialog.
        loadDiscussList(1, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Header views count as list rows, so subtracting them maps the tapped row to an adapter
        // index. Taps on a header give a negative value and are ignored.
        position = position - listView.getHeaderViewsCount();
        if (position >= 0) {
            if (isTempUser()) {
                startActivity(LoginActivityNew.getLaunchIntent(this));
                return;
            }
            ItemHolder itemHolder = adapter.getItemHolder(position);
            if (itemHolder != null) {
                Object rObj = itemHolder.getData();
                if (rObj != null) {
                    String action = "回复";
                    // Any other data type keeps the plain hint and leaves replyTargetId as it was.
                    if (rObj instanceof DiscussResult.ListEntity) {
                        DiscussResult.ListEntity obj = (DiscussResult.ListEntity) rObj;
                        action = "回复：" + obj.getReplyUser().getNick();
                        replyTargetId = obj.getId();
                    }
                    showReplyHint(action);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEvent2("Comment_Detail_PV", "书评详情展示");
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit through finish, including the early one in onCreate, also asks
        // KeyBoardManager to hide the soft keyboard for replyEdit.
        KeyBoardManager.getInstance(this).hideSoftInputFromView(replyEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is null when onCreate finished early, hence the check.
        if (adapter != null) {
            adapter.destroy();
        }
        unregisterContainerLayoutListener();
    }

    private void registerContainerLayoutListener() {
        layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void unregisterContainerLayoutListener() {
        // Removal runs only on Jelly Bean or above, as reported by AnalyticsUtil, and is skipped
        // if the container was never bound.
        if (layoutContainer != null && AnalyticsUtil.isJellyBeanOrAbove()) {
            layoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private void trackEvent2(String key, String value) {
        // The key is both the event name and the single map key. For example,
        // ("Comment_Detail_Click", value) sends that event with one entry.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        AnalyticsUtil.onEvent(this, key, map);
    }

    private CircleImageView addPraiseAvatar() {
        // Inflating with a root attaches the new view to praiseAvatarsLayout, so the new avatar is
        // the last child. count is negative only if nothing was attached, and then a detached view
        // is returned.
        layoutInflater.inflate(R.layout.layout_circle_image, praiseAvatarsLayout);
        CircleImageView civ = null;
        int count = praiseAvatarsLayout.getChildCount() - 1;
        if (count < 0) {
            civ = new CircleImageView(this);
        } else {
            civ = (CircleImageView) praiseAvatarsLayout.getChildAt(count);
            // Each attached avatar is forced to a 32dp square with a 10dp gap on its right, and is
            // dimmed in night mode.
            int w = ScreenUtil.dip2px(this, 32);
            int r = ScreenUtil.dip2px(this, 10);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) civ.getLayoutParams();
            lp.width = w;
            lp.height = w;
            lp.rightMargin = r;
            civ.setLayoutParams(lp);
            if(nightMode){
                civ.setAlpha(0.22f);
            }
        }
        return civ;
    }

    private void addPraiseUser(boolean selfPraise, UserItem praiseUser) {
        // Nothing happens at a zero or negative count. Otherwise both count labels are refreshed
        // on every call, but an avatar is added only while fewer than three exist, so a fourth
        // liker changes only the text.
        if (praiseCount > 0) {
            likeText.setText(praiseCount + "");
            praiseText.setText("等" + praiseCount + "人觉得赞");
            int count = praiseAvatarsLayout.getChildCount();
            if (count < 3) {
                CircleImageView civ = addPraiseAvatar();
                String us = "";
                // A self-like uses the current user's id and icon, and that icon is loaded only
                // when it is non-empty. A listed liker's icon is passed to the loader as given.
                if (selfPraise) {
                    User u = UserUtil.getCurrentUser();
                    us = u.getUserID();
                    String iu = u.getUserIconURL();
                    if (StringUtil.isNotEmpty(iu)) {
                        ImageLoader.loadImage(UrlUtil.getUserIconUrl(iu), u, civ);
                    }
                } else {
                    us = praiseUser.getId();
                    ImageLoader.loadImage(praiseUser.getIcon(), praiseUser, civ);
                }
                // The id chosen for this avatar is held in a local, which the click listener
                // captures.
                String targetUid = us;

                civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile opens only when getA2() returns 1.
                        if( UserUtil.getConfig().getA2() == 1) {
                            startActivity(PersonHomePageActivityNew.createIntent(DiscussDetailActivity.this, targetUid));
                        }
                    }
                });

            }
        }
    }

    // 显示评论框输入框并弹出输入法
    private void showReplyHint(String hint) {
        // Clearing the text first means that switching targets discards any draft written for the
        // previous one.
        replyEdit.setText("");
        replyEdit.setHint(hint);
        showSoftInput2(replyEdit);
    }

    private TextWatcher replyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled for any non-empty text, including whitespace, which onClick
            // then rejects after trimming.
            if (s != null && s.length() > 0) {
                sendReplyButton.setEnabled(true);
                if (nightMode) {
                    sendReplyButton.setTextColor(0xff1c232c);
                    sendReplyButton.setBackgroundResource(R.drawable.sh_new_special_btn_night);
                } else {
                    sendReplyButton.setTextColor(0xffffffff);
                    sendReplyButton.setBackgroundResource(R.drawable.sh_new_special_btn);
                }

            } else {
                sendReplyButton.setEnabled(false);
                if (nightMode) {
                    sendReplyButton.setTextColor(0xff1c232c);
                    sendReplyButton.setBackgroundResource(R.drawable.sh_book_detail_comment_replay_night);
                } else {
                    sendReplyButton.setTextColor(0xff919191);
                    sendReplyButton.setBackgroundResource(R.drawable.sh_book_detail_comment_replay);
                }
            }
        }
    };

    private void ensureWebView() {
        // 15dp converted to pixels, used as the margin around the first divider.
        int sx = ScreenUtil.dip2px(this, 15);
        // In book mode only visibility follows the like count. Otherwise the spacing moves between
        // the two dividers. With likes, the first divider gets 15dp on its left, top and right and
        // the second gets none. Without likes, the second divider gets a 15dp top margin and the
        // praise section is hidden.
        if (bookMode) {
            if (praiseCount <= 0) {
                praiseLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            } else {
                praiseLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (praiseCount > 0) {
                LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) dividerLine.getLayoutParams();
                LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) dividerLine2.getLayoutParams();
                llp1.setMargins(sx, sx, sx, 0);
                llp2.setMargins(0, 0, 0, 0);
                praiseLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) dividerLine.getLayoutParams();
                LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams) dividerLine2.getLayoutParams();
                llp1.setMargins(0, 0, 0, 0);
                llp2.setMargins(0, sx, 0, 0);
                praiseLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        }
    }

    private String updateCommentCount(int count) {
        // The empty view shows only when both the count and the adapter are empty, so loaded rows
        // hide it even if the header reported zero comments. The result is the count as text, e.g.
        // 5 becomes "5".
        if (count <= 0 && adapter.getCount() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        return "" + count;
    }

    private RequestType getRequestType() {
        // Maps action 0 to Seek and 3 to Chapter, while 1, 2 or any other value maps to Comment.
        return (action == 0 ? RequestType.Seek : (action == 3 ? RequestType.Chapter : RequestType.Comment));
    }

    private void sendReply(String content) {
        if (StringUtil.isEmpty(discussId))
            return;
        // The dialog is closed on failure and again in onFinally.
        showProgressDialog("", nightMode);
        new ReplyTask(this, discussId, replyTargetId, content, getRequestType()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                sendReplyButton.setEnabled(false);
            }

            @Override
            protected void onSuccess(Boolean b) throws Exception {
                super.onSuccess(b);
                // A null or false result is a failed send. The dialog closes, the draft and its
                // target stay, and nothing is counted.
                if (b == null || !b) {
                    DiscussDetailActivity.this.closeProgressDialog();
                    ToastUtil.show(DiscussDetailActivity.this, "回复失败，请检查网络，稍后再试。");
                    return;
                }
                replyEdit.setText("");
                replyTargetId = null;
                // The count is bumped locally, then page 1 is reloaded to show the new reply.
                // bindHeader will not overwrite this count, because the header is bound only once.
                commentCount += 1;
                commentText.setText(updateCommentCount(commentCount));
                ToastUtil.show(DiscussDetailActivity.this, "回复成功");
                hideSoftInput(getCurrentFocus().getWindowToken());
                reportCounts(commentCount, praiseCount);
                loadDiscussList(1, false);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // The reply target is cleared only after a successful send, so a retry keeps it.
                sendReplyButton.setEnabled(true);
                DiscussDetailActivity.this.closeProgressDialog();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A UserNotReallyValid error opens the bind-mobile dialog in place of the base
                // handling.
                if (e instanceof UserNotReallyValid) {
                    showBindMobileDialog("回复");
                } else {
                    super.onException(e);
                }
            }
        }.execute();
    }

    private void likeDiscuss() {
        if (StringUtil.isEmpty(discussId))
            return;
        new LikeTask(this, discussId, getRequestType()) {
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // Disabled up front to block repeat taps. It is re-enabled only if the like
                // fails.
                likeLayout.setEnabled(false);
                DiscussDetailActivity.this.showProgressDialog("", nightMode);
            }

            @Override
            protected void onSuccess(Boolean result) throws Exception {
                super.onSuccess(result);
                // A null or false result leaves the count unchanged and re-enables the layout for
                // another try.
                if (result == null || result == false) {
                    ToastUtil.show(DiscussDetailActivity.this, "操作失败。");
                    likeLayout.setEnabled(true);
                    return;
                }
                likeLayout.setEnabled(false);
                ToastUtil.show(DiscussDetailActivity.this, "+1");
                likeIcon.setImageResource(R.drawable.ic_book_liked_new);
                // praiseCount must rise before addPraiseUser and ensureWebView, which show the
                // praise text and section only for a positive count. A first like turns 0 into 1
                // and makes the section visible.
                praiseCount += 1;
                // Records the like through saveLiked, then reports both counts and adds the
                // current user's avatar.
                saveLiked(getDiscussId());
                reportCounts(commentCount, praiseCount);
                addPraiseUser(true, null);
                ensureWebView();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The error path re-enables the layout so the user can try again.
                likeLayout.setEnabled(true);
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                DiscussDetailActivity.this.closeProgressDialog();
            }
        }.execute();
    }

    private void reportCounts(int dis, int likes) {
        // The event carries the current location and the caller's source as its target, with the
        // reply and praise counts as strings, e.g. reply "4" and praise "10".
        BaseEvent event = new BaseEvent(getLocation(), new Location(sourceFrom));
        event.setWhat(SettingService.EVENT_TYPE_48);
        HashMap<String, String> extra = new HashMap();
        extra.put("reply", String.valueOf(dis));
        extra.put("praise", String.valueOf(likes));
        event.setExtra(extra);
        sendEvent(event);
    }

    private View praiseLayout;

    private View dividerLine;

    private View dividerLine2;

    private LinearLayout praiseAvatarsLayout;

    private View bookLayout;

    private TextView footerView;

    private void addAllShownFooter() {
        // The footer is 40dp tall with 8dp top padding. It starts hidden and is added as not
        // selectable, and onBottomRefresh decides when it appears.
        footerView = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 40));
        footerView.setLayoutParams(lp);
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        footerView.setPadding(0, ScreenUtil.dip2px(this, 8), 0, 0);
        footerView.setText("已显示全部");
        if (nightMode) {
            footerView.setTextColor(0xff353c46);
            footerView.setBackgroundColor(0xff101418);
        } else {
            footerView.setTextColor(0xff919191);
            footerView.setBackgroundColor(0xfff6f6f6);
        }

        footerView.setEnabled(false);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);
    }

    private void addDiscussHeader() {

        // Inflated without a parent, because addHeaderView attaches it to the list.
        headerView = layoutInflater.inflate(R.layout.act_book_club_special_list_header, null);
        contentText = (ExpandableSpanTextView) headerView.findViewById(R.id.layout_comment_text_id);
        contentText.setTrim(false);
        avatarView = (CircleImageView) headerView.findViewById(R.id.layout_comment_banner_icon_id);
        nameText = (TextView) headerView.findViewById(R.id.layout_comment_banner_name_id);
        dateText = (TextView) headerView.findViewById(R.id.layout_comment_banner_extra_id);
        ratingBar = (RatingBar) headerView.findViewById(R.id.layout_comment_banner_rating_id);
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.act_bcsl_data_is_empty);
        praiseLayout = headerView.findViewById(R.id.act_bcsl_praise_rl);
        dividerLine = headerView.findViewById(R.id.act_bcsl_divider_line);
        dividerLine2 = headerView.findViewById(R.id.act_bcsl_divider_line2);
        praiseAvatarsLayout = (LinearLayout) headerView.findViewById(R.id.act_bcsl_praise_ll);
        praiseText = (TextView) headerView.findViewById(R.id.act_bcsl_praise_text);
        bookLayout = headerView.findViewById(R.id.item_book_list_layout);

        // In night mode the poster avatar is dimmed, tag strings are set on several header views,
        // and the empty-state text and image are recolored by child position (image at 0, text at
        // 1).
        if (nightMode) {
            avatarView.setAlpha(0.22f);
            praiseText.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
            dividerLine.setTag("sx:ls_fg_book_mark_lv_item_divider:background");
            dividerLine2.setTag("sx:ls_act_background_col:background");
            dateText.setTag("sx:ls_chapter_discuss_list_item_time:textColor");
            contentText.setTag("sx:sh_special_detail_header_desc_bg:background|sx:ls_chapter_discuss_list_item_content:textColor");
            ((TextView) emptyLayout.getChildAt(1)).setTextColor(0xff1c232c);
            ((ImageView) emptyLayout.getChildAt(0)).setImageResource(R.drawable.without_replay_null_night);
            headerView.findViewById(R.id.layout_comment_banner_layout).setTag("sx:ls_item_background_col:background");
            headerView.findViewById(R.id.layout_comment_banner_sign_id).setTag("sx:ls_chapter_discuss_list_item_time:textColor");
        }
        avatarView.setOnClickListener(this);
        contentText.setOnHighlightTextListener(new ExpandableSpanTextView.OnHighlightTextListener() {
            @Override
            public void onHighlightText(String category, String name) {

            }

            @Override
            public void onHighlightText(String chanelId) {
                // Only ids wrapped in book-title marks open a book list. The first and last
                // characters are stripped, so "《Title》" is passed on as "Title".
                if (chanelId.startsWith("《")) {
                    startActivity(BookListActivity.createIntent(DiscussDetailActivity.this, chanelId.substring(1, chanelId.length() - 1)));
                }
            }
        });
        // Added as not selectable, and onItemClick subtracts it through getHeaderViewsCount.
        listView.addHeaderView(headerView, null, false);
        /**
         星星评分默认隐藏**/
        ratingBar.setVisibility(View.INVISIBLE);
        /** 分割线默认也隐藏**/
        dividerLine.setVisibility(View.GONE);
    }

    private RatingBar ratingBar;

    private DiscussResult.HeaderEntity header;

    private boolean bookMode = false;

    private void bindHeader(DiscussResult.HeaderEntity header) {
        // A null header is ignored without clearing needBindHeader, so a later load can still bind
        // one.
        if (header == null) {
            return;
        }
        if (needBindHeader) {
            DiscussTextHelper helper = new DiscussTextHelper();
            if (nightMode) {
                helper.setNightMode(nightMode);
            }
            // Stars are halved, formatted to one decimal and clamped at zero. For example, 7 stars
            // show as 3.5 on the bar, and a negative value shows as 0.
            float rt = NumberUtil.formatNumber(header.getStars() / 2f, 1);
            rt = (rt < 0 ? 0 : rt);
            // Action 0 shows the intro line when present. 1 and 2 show the rating, and 2 also
            // turns on bookMode. 3 hides the rating.
            switch (action) {
                case 0:
                    ratingBar.setVisibility(View.GONE);
                    String intro = header.getIntro();
                    if (StringUtil.isNotEmpty(intro)) {
                        TextView introText = (TextView) headerView.findViewById(R.id.layout_comment_banner_sign_id);
                        introText.setVisibility(View.VISIBLE);
                        introText.setText(intro);
                    }
                    break;
                case 1:
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(rt);
                    break;
                case 2:
                    bookMode = true;
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(rt);
                    break;
                case 3:
                    ratingBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The book card appears only in book mode with a book present. Otherwise it is hidden
            // and its click listener is never set.
            if (bookMode && header.getBook() != null) {
                headerView.findViewById(R.id.item_book_list_tag_first).setVisibility(View.GONE);
                headerView.findViewById(R.id.item_book_list_category_name).setVisibility(View.GONE);
                ImageView img = (ImageView) headerView.findViewById(R.id.item_book_list_iv);
                final TextView title = (TextView) headerView.findViewById(R.id.item_book_list_title);
                TextView author = (TextView) headerView.findViewById(R.id.item_book_list_author);
                TextView desc = (TextView) headerView.findViewById(R.id.item_book_list_desc);
                BookItem bi = header.getBook();
                desc.setText(bi.getDesc());
                title.setText(bi.getTitle());
                author.setText(bi.getAuthor());
                String imgUrl = bi.getImg();
                if (StringUtil.isNotEmpty(imgUrl)) {
                    ImageLoader.loadImage(UrlUtil.getBookCoverUrl(imgUrl), bi, img);
                } else {
                    img.setImageResource(R.drawable.ic_book_default);
                }
                bookLayout.setOnClickListener(DiscussDetailActivity.this);
                bookLayout.setVisibility(View.VISIBLE);
            } else {
                bookLayout.setVisibility(View.GONE);
            }
            // The counts are taken from the header only on this first bind, and later changes are
            // local.
            praiseCount = header.getPraiseCount();
            commentCount = header.getCommentCount();
            nameText.setText(header.getNick());
            String iconUrl = header.getIcon();
            if (StringUtil.isNotEmpty(iconUrl)) {
                UserItem u = new UserItem();
                u.setId(header.getUserId());
                ImageLoader.loadImage(iconUrl, u, avatarView);
            } else {
                avatarView.setImageResource(R.drawable.ic_user_default);
            }

            List<UserItem> praiseList = header.getUsers();
            if (praiseList != null) {
                int c = praiseList.size();
                if (c > 0) {
                    // At most the first three likers are bound, matching the avatar cap in
                    // addPraiseUser.
                    c = c > 3 ? 3 : c;
                    UserItem praiseUser = null;
                    for (int i = 0; i < c; i++) {
                        praiseUser = praiseList.get(i);
                        addPraiseUser(false, praiseUser);
                    }
                }
            }
            // The header date is parsed with the pattern "yyyy-MM-dd HH:mm:ss". The content is
            // decoded and wrapped in quote marks before display.
            long date = DateUtil.getMillonsByDateStr(header.getDate(), "yyyy-MM-dd HH:mm:ss");
            helper.showContent("“ " + StringUtil.decode(header.getContent()) + " ”", null, null, contentText);
            DiscussTextHelper.showDate(date, dateText);
            // Saved for the book card and avatar click handlers, which do nothing while it is
            // null.
            this.header = header;
        }
        needBindHeader = false;
        // Runs on every load, even after the first bind, so the praise section keeps following
        // praiseCount.
        ensureWebView();
    }

    private void loadDiscussList(final int page, final boolean showDialog) {
        if (loading) {
            return;
        }
        loading = true;
        if (showDialog) {
            showProgressDialog("", nightMode);
        }
        new DiscussListTask(this, discussId, action, page) {
            @Override
            protected void onLoadOver(boolean over) {
                super.onLoadOver(over);
                // allLoaded is sticky for later pages. A load of page 1 resets it from its own
                // result.
                if (!allLoaded || page == 1) {
                    allLoaded = over;
                }
            }

            @Override
            protected void onHeaderLoaded(DiscussResult.HeaderEntity header) {
                super.onHeaderLoaded(header);
                bindHeader(header);
            }

            @Override
            protected void onListLoaded(List<DiscussResult.ListEntity> data) {
                super.onListLoaded(data);
                removeErrorView();
                // An empty or null page changes nothing: the adapter keeps its rows and pageIndex
                // stays. A pull-down that returns nothing therefore leaves the old list shown.
                if (data == null || data.size() == 0)
                    return;
                if (adapter == null)
                    return;
                // Page 1 replaces the list and later pages append. For example, loading page 3
                // after page 2 adds rows below and sets pageIndex to 3.
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                pageIndex = getPage();
                for (DiscussResult.ListEntity obj : data) {
                    adapter.addItem(obj, null, replyListener);
                }
                adapter.notifyDataSetChanged();
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // The error view replaces the content only when page 1 fails. A failed later page
                // leaves the rows and pageIndex, so the next bottom refresh asks for that page
                // again.
                if (getPage() == 1)
                    showErrorView(layoutContainer, e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs on success and failure alike: it refreshes the comment label, ends both
                // refresh indicators, closes any dialog and releases the loading guard.
                commentText.setText(updateCommentCount(commentCount));
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                DiscussDetailActivity.this.closeProgressDialog();
                loading = false;
            }
        }.execute();
    }

    /**
     * Same reply-target logic as onItemClick, for actions raised from inside a row's own views.
     */
    private ItemActionListener replyListener = new ItemActionListener() {
        @Override
        public void onItemAction(ItemHolder holder, View targetView, int... args) {
            if (holder != null) {
                Object obj = holder.getData();
                if (obj != null) {
                    String action = "回复";
                    if (obj instanceof DiscussResult.ListEntity) {
                        DiscussResult.ListEntity item = (DiscussResult.ListEntity) obj;
                        action = "回复：" + item.getReplyUser().getNick();
                        replyTargetId = item.getId();
                    }
                    showReplyHint(action);
                }
            }
        }
    };

}
