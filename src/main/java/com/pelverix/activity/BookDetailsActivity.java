/*
 * Shows one book's detail page. The activity takes a book id or a serialized Book from its
 * launching intent, fetches the full record with LoadBookInfoTask, and fills in the cover, price,
 * VIP notice, tags, related lists and up to three preview comments. When that load ends,
 * prepareBook posts a book-state event whose handler checks local files, keys and chapter ids,
 * while CheckInShelfTask and the purchase checks set inShelf, epubNeedBuy and onlineNeedBuy. Each
 * of these paths ends in refreshButtonAction, which maps that shared state to one ButtonAction and
 * redraws both bottom bars. Downloads go through BookDownloadRoboTask and report back through the
 * IWatcherCallback methods, which update progress text, bookReady and downloading2 on the UI
 * thread.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BookAdapter;
import com.pelverix.adapter.BookCommentAdapter;
import com.pelverix.adapter.BookItemAdapter2;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.db.BookDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookGroup;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserItem;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.model.bookdetail.Comment2Book;
import com.pelverix.model.bookdetail.MpnSmallTag;
import com.pelverix.model.resp.LstChapterInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.CollectBookTask;
import com.pelverix.task.CheckBuyedTask;
import com.pelverix.task.LoadChapterListTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.LoadGroupsTask;
import com.pelverix.task.LoadBookInfoTask;
import com.pelverix.task.LoadLatestChapterTask;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.DownloadBookTask;
import com.pelverix.task.bookclub.BookCommentLoadTask;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.task.pv.LoadTaskPageTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfV2Util;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.BlurUtil;
import com.pelverix.widget.BriefCommentView;
import com.pelverix.widget.ExpandableSpanTextView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.tagview.LabelView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.pelverix.util.UrlUtil;
import com.pelverix.task.CheckInShelfTask;
import com.pelverix.net.ServerHost;

/**
 * Listens to clicks, long clicks and list item clicks on its own views. It also acts as a
 * TaskService watcher (IWatcherCallback), so download callbacks for the book id registered in
 * prepareBook arrive through onSuccess, onProgressUpdate, onError and onCanceled.
 */
public class BookDetailsActivity extends R2cActivity implements OnClickListener, OnLongClickListener,AdapterView.OnItemClickListener,IWatcherCallback {

    /**
     * Request codes checked in onActivityResult, and only when the result is RESULT_OK.
     * REQUEST_REFRESH just refreshes the shelf. REQUEST_GROUP reads cur_group, new_default_group
     * and old_default_gid from the returned data to move the book into its group.
     */
    public static final int REQUEST_REFRESH =  1;
    public static final int REQUEST_GROUP =  2;

    public final static String EXTRA_BOOK_INDEX = "book_index";
    public static final String EXTRA_BOOK_ID = "book_id";

    /**
     * Intent action set only by buildActionIntent. When loadBookFromIntent sees it, the bookId
     * extra is read together with the isOpen flag, which decides whether prepareBook jumps
     * straight into the reader.
     */
    private static final String ACTION_BOOK_ID = "action_book_id";

    /**
     * Request code for CommentsAddActivity. A RESULT_OK with non-null data reloads the preview
     * comments, but only while fewer than maxPreviewComments rows are shown.
     */
    private static final int REQUEST_COMMENT = 110;
    //点赞，评论线程通信使用的字段
    private static volatile int selectedCommentPosition = -1;

    TextView actionBarTitle;

    TextView sizeText;
    RatingBar ratingBar;

    BriefCommentView briefCommentView;

    View briefLayout;

    ExpandableSpanTextView descText;

    TextView startToComments;

    View isEmptyView;

    FamiliarRecyclerView relatedList;//相关阅读

    View lookMoreView;
    
    View userLikeLayout;//书友还关注

    View pubInfoLayout;//书籍出版信息

    TextView pubDescText;//出版信息文字

    ImageView pubIndicator;//出版信息中的'>'标签

    View tagLayout;
    LabelView tagLabelView;
    View vipPrivilegeLayout;
    TextView vipPrivilegeText;
    ImageView vipArrowFlag;//VIP特权右箭头

    View bookListLayout;

    TextView commentsNumText;

    ListView commentsListView;

    View gratuityView;

    LinearLayout collectLayout;
    View shareView;

    View everybodyLookLayout;
    ScrollbarListView everybodyLookList;
    RelativeLayout cartoonCatalogView;

    TextView cartoonLastChapterText;
    /**
     * 系列书籍的名称
     */
    String seriesName;

    /** 评论适配器 */
    private BookCommentAdapter commentAdapter;

    /**
     * Per-chapter price from BookInfo. When it is above zero it replaces the book's preferential
     * chapter price in the price line, and it is also passed to the R2aActivity price helpers.
     */
    private int chapterPrice;
    /**
     * Whole-book price from BookInfo, kept only when the subscript is 4 and reset to 0 otherwise.
     * A value above zero is shown times 100 as 金币/本; for example, 3 becomes "300 金币/本".
     */
    private int originalPrice;

    View actionBarLayout;
    private BookAdapter recommendAdapter;
    /**
     * Blurred copy (radius 25) of the loaded cover. It is shown in blurImage behind the header and
     * recycled in onDestroy.
     */
    private Bitmap blurBitmap;
    /**
     * Red, green and blue parts of the theme's primary colour, captured in setupScrollListener so
     * that the scroll handler only has to vary the alpha of the action bar background.
     */
    private int colorRed, colorBlue, colorGreen;
    /**
     * Scroll distance in pixels (203 dp) over which the header fades out and the action bar
     * becomes opaque.
     */
    private int scrollThreshold;
    private int normalColor;
    private int titleColor;
    /**
     * Last colour applied by setBarTitleColor, so that scroll events repeating the same colour
     * skip resetting the filter and text colour. It starts at 0, so the first call always applies.
     */
    private int currentTitleColor;
    /**
     * Both animators are created on first use and reused for every later expand or collapse of the
     * publishing info.
     */
    private Animator expandAnimator;
    private Animator collapseAnimator;
    /**
     * Name of the default shelf group, filled by loadGroupName and used in the "added to" toast.
     * It falls back to "书架" when empty or when it contains "根目录".
     */
    private String groupName;//用户书库目录名称

    View actionBarDivider;
    View scrollTopPadding;
    ImageView blurImage;
    ImageView actionBarLeft;
    View bottomLayout;
    View bottomLayoutTap;
    /**
     * 添加到书架控件
     */
    LinearLayout addShelfLayout;
    LinearLayout addShelfLayoutTap;

    ImageView addFlag;

    ImageView addFlagTap;

    TextView addText;
    TextView addTextTap;
    /**
     * 阅读控件
     */
    LinearLayout readingLayout;

    TextView readingText;
    TextView readingTextTap;

    LinearLayout readingLayoutTap;

    LinearLayout vipLayout;

    TextView vipStatusText;

    NestedScrollView scrollView;

    /**
     * 注入
     */
    @Inject
    BookDao bookDao;

    ImageView bookCoverImage;//封面

    View topRightLayout;//封面右边的信息部分
    TextView bookNameText;//书名
    TextView authorText;//作者名

    /**
     * 书籍按钮 点击动作
     */
    ButtonAction buttonAction = ButtonAction.ACTION_ADD;

    /**
     * Config value read in onCreate that refreshVipInfo uses to choose between the plain bottom
     * bar and the bar with the VIP button. For a priced non-VIP book the plain bar shows for 0 or
     * 1; for a VIP book while the user has no free time, only for 0.
     */
    private int showVipBtn=1;
    /**
     * 界面中相关阅读适配器
     */
    BookItemAdapter2 relatedAdapter = null;
    /**
     * 书籍
     */
    private volatile Book book = null;

    /**
     * Set from the isOpen extra, and only for ACTION_BOOK_ID intents. When true, prepareBook opens
     * the reader and returns before filling the page or registering any watcher.
     */
    private boolean isOpenFromIntent = false;
    /**
     * True for the "wb" channel. In that case the action bar divider is shown and hidden in step
     * with the bar's opacity while scrolling.
     */
    boolean isWbChannel = false;

    /**
     * Upper bound on preview comment rows, enforced by loadPreviewComments and by the
     * comment-result check in onActivityResult. The initial fill in loadBookInfo uses the same
     * count of 3.
     */
    private final int maxPreviewComments = 3;
    /**
     * Set when the user taps a read button and cleared by the shelf button. Download completion
     * (onBookLoaded) and the online open task open the reader only while it is true, so a download
     * started from the shelf button stays on this page.
     */
    private boolean readPending = false;

    /**
     * These values are matched as literal numbers in onActivityResult (41395 and 41396), so
     * changing them means changing those checks too.
     */
    private final int REQUEST_VIP_OPEN=41395;
    private final int REQUEST_VIP_DISCOUNT=41396;

    /**
     * 书籍是否已经准备好
     */
    private volatile boolean bookReady = false;
    /**
     * 推荐数据来源
     */
    private int recommendSource = 1;
    /**
     * Chapter count of a cartoon book, set by LoadLatestChapterTask. fillBookInfo shows it as the
     * "话" count, so it reads 0 until that task finishes and calls fillBookInfo again.
     */
    private int chapterCount2 = 0;
    
    /**
     * Read-button labels: free books get readText, priced books get freeTrialText, as chosen in
     * fillBookInfo.
     */
    private final String readText="开始阅读";
    private final String freeTrialText="免费试读";
    /**
     * Bitmap currently shown in bookCoverImage: either the raw cover or, for VIP books, the
     * flagged copy from buildVipCover. It is recycled before a new cover load starts and again in
     * onDestroy.
     */
    private Bitmap blurredCover = null;
    /**
     * 是否正在下载
     */
    private volatile boolean downloading2 = false;
    /**
     * 下载日志
     */
    private volatile List<String> downloadLogs = new ArrayList<String>();
    /**taskIds*/
    List<String> taskIds = new ArrayList<String>(10);
    /**
     * 是否销毁
     */
    private volatile boolean destroyed2 = false;

    /**
     * Purchase state written by checkBought. It stays NONE until a CheckBuyedTask completes, then
     * becomes BUIED_YES or BUIED_NO from that task's boolean result.
     */
    enum BUYED_STATUS
    {
        BUIED_YES,
        BUIED_NO,
        NONE;
    }

    /**
     * Volatile because it is written inside a task callback and read by the download runnable.
     */
    private volatile BUYED_STATUS buyStatus = BUYED_STATUS.NONE;
    /**
     * 页面数据是否加载
     */
    private boolean loaded = false;

    /**
     * 界面滚动高度
     */
    private int scrollHeight = 0;

    /**
     * 大家都在看
     */
    private final String everybodyLookTag="大家都在看";
    /**
     * 书友还关注
     */
    private final String friendsTag="书友还关注";

    private final String relatedListTag="相关书单";
    /**
     * 已经显示过的栏目
     */
    private HashSet<String> viewedSections = new HashSet<String>();
    /**
     * 当前是否在书架
     */
    private boolean inShelf = false;
    /**
     * 是否正在添加到书架
     */
    boolean adding = false;

    /**
     * 传统书是否已整本购买
     */
    private boolean epubNeedBuy=false;
    /**
     * ONLINE书是否已整本购买
     */
    private boolean onlineNeedBuy=false;

    /**
     * 构造方法
     */
    public BookDetailsActivity() {super();}

    /**
     * Watcher success callback. The result object is the downloaded Book, handed straight to
     * onBookLoaded.
     */
    @Override
    public void onSuccess(String taskId, Object result) {
        onBookLoaded(taskId,(Book)result);
    }

    @Override
    protected void initView() {
        // Looks up each view field by id in act_book_detail. The listener wiring in onCreate and
        // every later UI update dereference these references without null checks.
        super.initView();

        actionBarLayout = findViewById(R.id.act_detail_layout_action_bar);
        actionBarTitle = (TextView) findViewById(R.id.act_detail_action_bar_middle);
        actionBarDivider = findViewById(R.id.act_detail_action_bar_divider);
        scrollTopPadding = findViewById(R.id.act_book_detail_scroll_top_padding);
        blurImage = (ImageView) findViewById(R.id.act_detail_blur_image);
        actionBarLeft = (ImageView) findViewById(R.id.act_detail_action_bar_left);
        bottomLayout = findViewById(R.id.act_detail_bottom_layout);
        bottomLayoutTap = findViewById(R.id.act_detail_bottom_layout_tap);
        addShelfLayout = (LinearLayout) findViewById(R.id.act_detail_bottom_layout_add_shelf);
        addShelfLayoutTap = (LinearLayout)findViewById(R.id.act_detail_bottom_layout_add_shelf_tap);
        addFlag = (ImageView) findViewById(R.id.act_detail_bottom_layout_add_flag);
        addFlagTap = (ImageView)findViewById(R.id.act_detail_bottom_layout_add_flag_tap);
        addText = (TextView) findViewById(R.id.act_detail_bottom_layout_add_text);
        addTextTap = (TextView)findViewById(R.id.act_detail_bottom_layout_add_text_tap);
        readingLayout = (LinearLayout) findViewById(R.id.act_detail_bottom_layout_reading);
        readingText = (TextView) findViewById(R.id.act_detail_bottom_layout_reading_text);
        readingTextTap = (TextView)findViewById(R.id.act_detail_bottom_layout_reading_text_tap);
        readingLayoutTap = (LinearLayout)findViewById(R.id.act_detail_bottom_layout_reading_tap);
        vipLayout = (LinearLayout)findViewById(R.id.act_detail_bottom_layout_vip_layout);
        vipStatusText = (TextView)findViewById(R.id.act_detail_bottom_layout_vip_status_text);
        scrollView = (NestedScrollView) findViewById(R.id.act_detail_my_scrollView);
        bookCoverImage = (ImageView) findViewById(R.id.act_book_detail_iv);
        topRightLayout = findViewById(R.id.act_book_detail_top_right_layout);
        bookNameText = (TextView) findViewById(R.id.act_book_detail_book_name);
        authorText = (TextView) findViewById(R.id.act_book_detail_author);
        sizeText = (TextView) findViewById(R.id.act_book_detail_size);
        ratingBar = (android.widget.RatingBar) findViewById(R.id.act_book_detail_rating_bar);
        briefLayout = findViewById(R.id.act_book_detail_brief_layout);
        briefCommentView = (BriefCommentView) findViewById(R.id.act_book_detail_brief_text);
        descText = (ExpandableSpanTextView) findViewById(R.id.act_book_detail_desc);
        startToComments = (TextView) findViewById(R.id.act_book_detail_start_to_comments);
        isEmptyView = findViewById(R.id.act_book_detail_is_empty);
        relatedList = (FamiliarRecyclerView) findViewById(R.id.act_book_detail_related_lv);
        lookMoreView = findViewById(R.id.act_book_detail_look_more);
        userLikeLayout = findViewById(R.id.act_book_detail_user_like_layout);
        pubInfoLayout = findViewById(R.id.act_book_detail_pub_info);
        pubDescText = (TextView) findViewById(R.id.act_book_detail_pub_desc);
        pubIndicator = (ImageView) findViewById(R.id.act_book_detail_pub_indicator);
        tagLayout = findViewById(R.id.act_book_detail_tag_layout);
        tagLabelView = (LabelView) findViewById(R.id.act_book_detail_tag_gv);
        vipPrivilegeLayout = findViewById(R.id.act_book_detail_vip_privilege_layout);
        vipPrivilegeText = (TextView) findViewById(R.id.act_book_detail_vip_privilege);
        vipArrowFlag = (ImageView) findViewById(R.id.act_book_detail_vip_arrow_flag);
        bookListLayout = findViewById(R.id.act_book_detail_bookList_layout);
        commentsNumText = (TextView)findViewById(R.id.act_book_detail_comments_Num);
        commentsListView = (ListView) findViewById(R.id.act_book_detail_comments_linear_layout);
        gratuityView = findViewById(R.id.act_book_detail_gratuity);
        collectLayout = (LinearLayout) findViewById(R.id.act_book_detail_collect);
        shareView = findViewById(R.id.act_book_detail_share);
        everybodyLookLayout = findViewById(R.id.act_book_detail_everybody_look_layout);
        everybodyLookList = (ScrollbarListView) findViewById(R.id.act_book_detail_everybody_look_horizontal_list);
        cartoonCatalogView = (RelativeLayout) findViewById(R.id.act_book_detail_cartoon_catalog);
        cartoonLastChapterText = (TextView) findViewById(R.id.act_book_detail_cartoon_last_chapter);
    }

    /**
     * Builds an intent that opens a book's page by id and title. debug_from is tagged with the
     * prefix "1_" plus the caller's name, and the back button later checks this tag for
     * BookShelfRecommendActivity or BookSearchActivity. A null book yields an intent with no
     * bookId, which loadBookFromIntent treats as having nothing to load.
     */
    @SuppressWarnings("ConstantConditions")
    public static Intent buildIntent(Context ctx, Book book, String from) {
        Intent it = new Intent(ctx, BookDetailsActivity.class);
        if (book != null) {
            it.putExtra("bookId", book.getBookID());
            it.putExtra("bookTitle", book.getBookTitle());
        }
        it.putExtra("debug_from", "1_"+from);
        return it;
    }

    /**
     * Same as buildIntent but with the prefix "2_" and an extra boolean "collected". The collect
     * button state itself comes from BookInfo.isFavourite when the info loads.
     */
    @SuppressWarnings("ConstantConditions")
    public static Intent buildCollectedIntent(Context ctx, Book book,boolean isCollected, String from) {
        Intent it = new Intent(ctx, BookDetailsActivity.class);
        if (book != null) {
            it.putExtra("bookId", book.getBookID());
            it.putExtra("bookTitle", book.getBookTitle());
        }
        it.putExtra("debug_from", "2_"+from);
        it.putExtra("collected",isCollected);
        return it;
    }

    /**
     * Builds the intent from a bare id and title with the prefix "3_". openBook uses it to send an
     * EPUB whose file is missing back to this page.
     */
    public static Intent buildIntentWithTitle(Context ctx, String bookId,String bookTitle, String from) {
        Intent it = new Intent(ctx, BookDetailsActivity.class);
        it.putExtra("bookId", bookId);
        it.putExtra("bookTitle", bookTitle);
        it.putExtra("debug_from", "3_"+from);
        return it;
    }

    /**
     * Sets ACTION_BOOK_ID so that loadBookFromIntent honours isOpen. With isOpen true, the page
     * opens the reader as soon as the book info has loaded instead of showing the details. The
     * title extra is fixed to 书籍详情.
     */
    public static Intent buildActionIntent(Context ctx, String bookId,boolean isOpenBook,String from){
        Intent intent=new Intent(ctx,BookDetailsActivity.class);
        intent.setAction(ACTION_BOOK_ID);
        intent.putExtra("bookId",bookId);
        intent.putExtra("bookTitle","书籍详情");
        intent.putExtra("debug_from", "4_"+from);
        intent.putExtra("isOpen", isOpenBook);
        return  intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_detail;
    }

    /**
     * 设置沉浸式状态
     */
    @Override
    protected boolean isTranslucentStatusBar() {
        // Returning true lets content draw under the status bar. On Lollipop and later, onCreate
        // then pads scrollTopPadding and the action bar by the status bar height so nothing sits
        // under it.
        return true;
    }

    /**
     * 切换收藏按钮显示
     */
    private void updateCollectState(boolean collected) {
        // The collect layout must hold its icon as child 0 and its label as child 1, otherwise
        // nothing is updated. The tag "1" or "0" written here is what onClick reads to decide
        // whether the next tap collects or uncollects.
        ImageView iv = (ImageView) collectLayout.getChildAt(0);
        TextView tv = (TextView) collectLayout.getChildAt(1);
        if(iv == null || tv == null)
            return;
        if (collected) {
            iv.setImageResource(R.drawable.ic_book_detail_collected);
            tv.setText("已收藏");
            collectLayout.setTag("1");
        } else {
            iv.setImageResource(R.drawable.ic_book_detail_collect);
            tv.setText("收藏");
            collectLayout.setTag("0");
        }
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyAppWidgetProviderNew.handleIntent(getIntent());
        // On Lollipop and later the status bar is made transparent. The top padding view therefore
        // grows by the status bar height, and the action bar gets the same top padding, so header
        // content starts below the bar.
        if (AnalyticsUtil.isAboveLollipop()) {
            int statusBarHeight = getStatusBarHeight();
            AnalyticsUtil.setStatusBarColor(getWindow(), 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollTopPadding.getLayoutParams();
            lp.height += statusBarHeight;
            scrollTopPadding.setLayoutParams(lp);
            actionBarLayout.setPadding(0,statusBarHeight,0,0);
        }
        // 书籍详情按钮显示控制
        showVipBtn= UserUtil.getAppConfig().getShowBookDetailVipBtn();

        actionBarLeft.setOnClickListener(this);
        readingLayout.setOnClickListener(this);
        addShelfLayout.setOnClickListener(this);
        // Both shelf buttons stay disabled until applyButtonAction enables them from the computed
        // state, so a tap before the book has loaded has nothing to act on.
        addShelfLayout.setEnabled(false);
        readingLayoutTap.setOnClickListener(this);
        addShelfLayoutTap.setOnClickListener(this);
        addShelfLayoutTap.setEnabled(false);
        vipLayout.setOnClickListener(this);
        lookMoreView.setOnClickListener(this);

        relatedAdapter = new BookItemAdapter2(this);
        relatedList.setAdapter(relatedAdapter);
        // Opens the tapped related book's page with source flag 026 and reports the click.
        // recommendSource 2 reports Rec_click with the label prefix "dg_《"; any other source
        // reports View with "sx_《". For example, title X under source 2 is tracked as "dg_《X》".
        relatedList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
                BookItem curBookItem = (BookItem) relatedAdapter.getItemWrapper(position).getData();
                Intent it = buildRelatedIntent(BookDetailsActivity.this, curBookItem, BookDetailsActivity.class.getSimpleName());
                SupperActivity.putSfExtra(SF.create("026"),it);
                startActivity(it);
                String label = curBookItem.getTitle();
                label+="》";
                String tag=recommendSource==2?"dg_《":"sx_《";
                if (recommendSource == 2) {
                    AddDGTask.report(curBookItem.getId(), ACTION_TYPE.Rec_click);
                } else
                    AddDGTask.report(curBookItem.getId(), ACTION_TYPE.View);
                trackEvent("Book_Detail_Friends",tag+label);
            }
        });

        commentAdapter = new BookCommentAdapter(this);
        commentsListView.setAdapter(commentAdapter);
        commentsListView.setOnItemClickListener(this);

        isEmptyView.setOnClickListener(this);
        startToComments.setOnClickListener(this);

        authorText.setOnClickListener(this);

        gratuityView.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
        recommendAdapter = new BookAdapter(this);
        everybodyLookList.setAdapter(recommendAdapter);
        everybodyLookList.setOnItemClickListener(this);

        bookCoverImage.setOnLongClickListener(this);
        vipPrivilegeText.setOnClickListener(this);
        // Starts the async chain that loads the book info and ends in prepareBook. The listeners
        // wired above are already in place when the results arrive.
        loadBookFromIntent();
        isWbChannel = "wb".equals(ChannelManager.getInstance().getChannel());
    }

    /**
     * 根据实际情况,刷新按钮行为
     */
    synchronized private  void refreshButtonAction() {
        // Decision table for the shelf button, used only when book is non-null. Not in the shelf
        // gives ACTION_ADD. In the shelf and priced: a VIP book while the user has free time, or a
        // book that refuses batch buying, gives ACTION_ADDED; an ONLINE whole-book title gives
        // ACTION_ADDED once onlineNeedBuy is set and ACTION_WHOLE_DOWNLAND before that; other
        // ONLINE titles give batch download; other types need a keyed local file plus epubNeedBuy
        // for ACTION_ADDED. In the shelf and free: ONLINE gives batch download, a keyed local file
        // gives ACTION_ADDED, and anything else gives whole download.
        if (book != null) {
            BookType bookType = book.getBookType();
            boolean canDownload = book.getBookScore() > 0;
            if (inShelf) {
                if (canDownload) {
                    boolean hasVipFree=false;
                    VipInfo v=UserUtil.getVipInfo();
                    if(v!=null&&v.getVipFreeTime() > 0){
                        hasVipFree=true;
                    }
                    if (book.isVip() && hasVipFree) {
                        buttonAction = ButtonAction.ACTION_ADDED;
                    }  else if (book.notBatchBuy()) {
                        buttonAction = ButtonAction.ACTION_ADDED;
                    } else if(bookType==BookType.ONLINE){
                        if(book.isNeedBuyAll()){
                            //已整本购买
                            if(onlineNeedBuy){
                                buttonAction = ButtonAction.ACTION_ADDED;
                            }else{
                                buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                            }
                        }else{
                            buttonAction = ButtonAction.ACTION_BATCH_DOWNLAND;
                        }
                    } else {
                        if ( (hasKeyAndLocal() && epubNeedBuy)) {
                            buttonAction = ButtonAction.ACTION_ADDED;
                        } else
                            buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                    }
                } else {
                    if (bookType == BookType.ONLINE) {
                        buttonAction = ButtonAction.ACTION_BATCH_DOWNLAND;
                    } else if (hasKeyAndLocal()) {
                        buttonAction = ButtonAction.ACTION_ADDED;
                    } else
                        buttonAction = ButtonAction.ACTION_WHOLE_DOWNLAND;
                }
            } else
                buttonAction = ButtonAction.ACTION_ADD;
            applyButtonAction();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing the cover while download logs exist numbers them as "(1)msg", "(2)msg",
        // saves them through the EVENT_SAVE_DOWN_LOG event, and shows them in a dialog. The long
        // press on the cover is consumed even when there are no logs.
        if ( v == bookCoverImage) {
            if (downloadLogs.size() > 0) {
                StringBuilder sb = new StringBuilder();
                int i = 1;
                for (String s : downloadLogs) {
                    sb.append("(").append(i).append(")").append(s)
                            .append("\n");
                    i++;
                }
                saveDownloadLog(book.getBookID(), sb.toString());
                SupperActivity.showNoticeDialog(this, "下载日志", sb.toString(), "确定",null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * 保存下载日志
     */
    private void saveDownloadLog(String bookId, String logMsg) {
        // The file itself is written in the EVENT_SAVE_DOWN_LOG branch of executeEvent: under
        // down_log on external storage, named after the book id with line breaks stripped, plus
        // ".txt".
        BaseEvent baseEvent = new BaseEvent(getLocation(), SettingService.EVENT_SAVE_DOWN_LOG);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("bk_id", bookId);
        extra.put("log_msg", logMsg);
        baseEvent.setExtra(extra);
        sendEvent(baseEvent);
    }

    private class DownloadRunnable implements Serializable, Runnable {
        private static final long serialVersionUID = 1L;

        @Override
        public void run() {
            VipInfo v=UserUtil.getVipInfo();
            if (book.getBookScore() <= 0) {//免费
                startDownload();
            } else {//收费
                if(book.isVip() && v!=null && v.getVipFreeTime() > 0){
                    startDownload();
                }else if (buyStatus == BUYED_STATUS.BUIED_YES) {
                    startDownload();
                } else{
                    startDownload();
                }
            }
        }
    }

    /**
     * 准备书籍资源
     */
    private void prepareBook() {
        // Runs from loadBookInfo's onFinally. In order, it assigns the default group, fills the
        // page, registers the tt listener, posts EVENT_LOAD_BOOK_STATE (handled in executeEvent to
        // load the cover and the local state), registers as the download watcher for this book id,
        // and checks shelf membership. When the page was opened with isOpen, it calls openBook
        // instead and skips all of these steps.
        if (book != null) {

            if (isOpenFromIntent) {
                openBook(book, BookDetailsActivity.this,getSfExtra());
                return;
            }
            int groupId = UserUtil.getDefaultGroupId();
            book.setGroupId(groupId);
            fillBookInfo();
            // Paired with unRegisterTtListener in onDestroy.
            getBaseApplication().registerTtListener(this);
            // 查询本地书籍状态
            sendEvent(new BaseEvent(getLocation(), SettingService.EVENT_LOAD_BOOK_STATE));
            // 设置监听器  监听下载
            TaskService.addWatcher(BookDetailsActivity.this, this,
                    book.getBookID());
            // 检测是否在书架
            checkCollectState();
        }
    }

    /**
     * 根据书籍类型进入不同的阅读界面
     * @param bk
     */
    public static void openBook(Book bk, Context context, SF sourceFlag){
        // Dispatches by type; a null book does nothing. Cartoons go to the cartoon reader before
        // the type is even read. PDF opens PDFBrowseActivity, PDFV2 goes through PdfV2Util with
        // any error only printed, and EPUB, TXT, ONLINE, EBK2 and UMD open BookReadingActivityNew.
        // Any other type shows a toast naming it.
        if(bk!=null) {
            if (bk.isCartoonBook()) {
                startReadingBook(context,bk);
                return;
            }
            BookType bookType = bk.getBookType();
            if (BookType.PDF == bookType) {
                context.startActivity(PDFBrowseActivity.createIntent(context,bk));
            } else if (BookType.PDFV2 == bookType) {
                try {
                    PdfV2Util.open(context, bk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BookType.EPUB == bookType
                    || BookType.TXT == bookType
                    || BookType.ONLINE == bookType
                    || BookType.EBK2 == bookType
                    || BookType.UMD == bookType
                    ) {
                // A downloaded EPUB whose file is missing is routed to this details page instead
                // of the reader, which would have no file to open. The caller's source flag is
                // carried over to the new intent.
                if((bk.isDownloadBook()) && bk.getBookType() == BookType.EPUB) {
                    if(!IOUtil.fileExist(PathUtil.getBookFilePath(bk))){
                        Intent it=BookDetailsActivity.buildIntentWithTitle(SupperApplication.getInstance(), bk.getBookID(),bk.getBookTitle(), BookDetailsActivity.class.getSimpleName());
                        SupperActivity.putSfExtra(sourceFlag,it);
                        context.startActivity(it);
                        return;
                    }
                }
                Intent intent = BookReadingActivityNew.newIntent(context, bk);
                SupperActivity.putSfExtra(sourceFlag,intent);
                context.startActivity(intent);
            } else {
                ToastUtil.show(context, bookType + "未知书籍类型");
            }
        }
    }

    /**
     * 记录书籍信息
     */
    @SuppressWarnings("unused")
    private void logBookInfo() {
        Map<String, String> extra = new HashMap<String, String>();
        User user = UserUtil.getUser();
        if (user != null) {
            extra.put("uid", user.getUserID());
        }
        if (book != null) {
            extra.put("iid", book.getBookID());
        }
        if (extra.size() == 0)
            return;
    }

    /**
     * 检测本地是否存在书籍
     * @param book
     * @return
     */
    public static boolean hasLocalFile(Book book) {
        // True only when the path from PathUtil exists and its length is above zero, so a
        // zero-byte file counts as absent.
        String filePath = PathUtil.getBookFilePath(book);
        File file=new File(filePath);
        if (file.exists()) {
            long size = file.length();
            if (size > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示提示框
     *
     * @param title
     * @param message
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog dialog = LightAlertDialog.create(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == actionBarLeft) {
            //从书架推荐或搜索界面进入时返回结果
            String from = getIntent().getStringExtra("debug_from");
            // Matches the caller's name inside debug_from; for example, "1_BookSearchActivity"
            // counts as search. The caller receives RESULT_OK only when the button has moved past
            // the plain "add" state.
            boolean isScan = from != null && from.contains("BookShelfRecommendActivity");
            boolean isSearch = from != null && from.contains("BookSearchActivity");
            if (this.buttonAction != ButtonAction.ACTION_ADD && (isScan||isSearch)) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (v == vipPrivilegeText) {
            // The tag is true only for the two VIP-book texts set in refreshVipInfo. The cartoon
            // promotion and the 8-off text set it to false, so taps on them do nothing. Request
            // code 41394 is matched in onActivityResult, and cartoon books add a "_漫画" suffix to
            // the source label.
            Object tag=vipPrivilegeText.getTag();
            if(tag instanceof Boolean && (Boolean)tag){//购买vip
                Book bk=getBook();
                String postFix="";
                if(bk!=null && bk.isCartoonBook())
                    postFix="_漫画";
                startActivityForResult(OpenVipActivity.createIntent(this,"书籍详情_开通VIP"+postFix), 41394);
                trackClick("开通VIP");
            }
        } else if (v == authorText) {
            if (book != null) {
                Intent intent=NewBookListActivity.createIntent(this, BookReqType.Author.value,book.getBookAuthor(),book.getBookAuthor());
                startActivity(intent);
                trackClick("更多作品");
            }
        } else if (v == pubInfoLayout) {
            // The description's visibility doubles as the expanded flag. Expanding shows the text
            // before animating, so the end-of-animation scroll can measure its height; collapsing
            // animates first and then hides the text.
            if (pubDescText.getVisibility() == View.GONE) {
                pubDescText.setVisibility(View.VISIBLE);
                expandCopyright();
            } else {
                collapseCopyright();
                pubDescText.setVisibility(View.GONE);
            }
        } else if (v == addShelfLayout || v == addShelfLayoutTap) {
            // Ignored while a download runs, and only when the book is set. Outside the shelf this
            // adds the book. Inside the shelf only the two download actions react: a cartoon on a
            // mobile connection gets a confirmation dialog first, an EPUB already bought
            // (epubNeedBuy) downloads at once after a space check, and the rest go through
            // showBatchDownloadDialog. ACTION_ADDED does nothing.
            if (book != null && !downloading2) {
                readPending = false;
                if (this.inShelf) {
                    switch (this.buttonAction) {
                        case ACTION_WHOLE_DOWNLAND:
                        case ACTION_BATCH_DOWNLAND: {
                            if(book.isCartoonBook() && NetworkUtil.isGPRS(this)){
                                showCartoonNetTip(this);
                                return;
                            }
                            if(epubNeedBuy){
                                if(hasEnoughSpace()){
                                    startDownload();
                                    return;
                                }
                                ToastUtil.show(this,"SD卡储存空间不足");
                                return;
                            }
                            showBatchDownloadDialog();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    addToShelf();
                    trackClick("加入书架");
                }
            }
        } else if (v == readingLayout || v == readingLayoutTap) {
            if (book != null) {
                // H5 books skip all download and readiness checks and go through startReadingBook,
                // which opens them in the H5 cartoon reader.
                if("H5".equalsIgnoreCase(book.getBookFormat())){
                    startReadingBook(this,book);
                    trackClick("开始阅读H5");
                } else {
                    if (downloading2) {
                        ToastUtil.show(this, "正在下载书籍！");
                    } else {
                        readPending = true;
                        trackClick("开始阅读");
                        // Before bookReady, ONLINE books run the chapter-status task, which opens
                        // the reader on success because readPending is now set; other types start
                        // a download, and onBookLoaded opens the reader when it finishes. Once the
                        // book is ready, a PDFV2 book missing its second key first takes the key
                        // stored in BookDao.
                        if (!bookReady && book != null) {
                            //检查书籍资源是否已获取
                            if (book.getBookType() == BookType.ONLINE) {
                                openOnlineBook();
                            } else {// 读取本地书籍逻辑
                                if (hasEnoughSpace()) startDownload();
                                else ToastUtil.show(this,"SD卡储存空间不足");
                            }
                        } else if (bookReady) {
                            // 准备书籍资源,并打开书籍阅读
                            if (book.getBookType() == BookType.PDFV2 && StringUtil.isEmpty(book.getBookKey2())) {
                                String key = bookDao.getStoredBookKey(book.getBookID());
                                if (StringUtil.isNotEmpty(key)) {
                                    book.setBookKey2(key);
                                }
                            }
                            openBook(book, BookDetailsActivity.this, getSfExtra());
                        }
                    }
                }
            }
        } else if (v == lookMoreView) {
            if(book!=null) {
                // Opens the community home page for this book through a check-token URL built
                // around the book id. The click is tracked even when book is null.
                String url=ServerHost.url("/client/community/home/");
                url= RespURLInfo.makeCheckTokenUrl(url, book.getBookID());
                Intent it=WebViewActivity.createIntent(this,book.getBookTitle(),url,false);
                startActivity(it);
            }
            trackClick("更多评论");
        }
        else if (v == startToComments || v == isEmptyView) {
            if(book!=null){
                // Temporary users are sent to login instead of the comment form. The form is
                // started for a result so that a new comment can top up the preview list.
                if(isTempUser()){
                    Intent it= LoginActivityNew.getLaunchIntent(this);
                    startActivity(it);
                    return;
                }
                Intent it = CommentsAddActivity.createIntent(this, book.getBookID(), book.getBookTitle());
                startActivityForResult(it,REQUEST_COMMENT);
            }
            trackClick("我要评论");
        } else if(v == gratuityView) {
            if (book != null) {
                startActivity(BookReadingRewardActivity.getStartIntent(this, book.getBookID(), book.getBookCoverURL(), book.getBookTitle()));
                trackClick("打赏");
            }
        } else if (v == collectLayout) {
            // The tag set by updateCollectState decides the request: a null tag or anything other
            // than "1" means collect, and "1" means uncollect. For example, tag "1" gives state
            // false, which toggleCollect sends as operation 2.
            boolean state = v.getTag() == null ? true : ("1".equals(v.getTag().toString()) ? false: true);
            toggleCollect(state);
            trackClick("收藏");
        } else if (v == shareView) {

        } else if (v == cartoonCatalogView && book != null) {
            startActivity(CartoonCatalogActivity.createIntent(this, book));
            trackClick("漫画目录");
        } else if (v == vipLayout) {
            // The VIP button's current label chooses the request code. "免费读", set for VIP books,
            // uses REQUEST_VIP_OPEN; "8折购", set for priced non-VIP books, uses
            // REQUEST_VIP_DISCOUNT. Any other label starts nothing, though the click is still
            // tracked.
            CharSequence text = vipStatusText.getText();
            if (book != null) {
                //开通VIP
                if ("免费读".equals(text)) {
                    startActivityForResult(OpenVipActivity.createIntent(this, "书籍详情_" + text), REQUEST_VIP_OPEN);
                } else if ("8折购".equals(text)) {//购买折扣
                    startActivityForResult(OpenVipActivity.createIntent(this, "书籍详情_" + text), REQUEST_VIP_DISCOUNT);
                }
            }
            trackClick("开通VIP");
        }
    }

    /**
     * Needs the available count to be at least the book size divided by 1024, times 3; for
     * example, a size of 1,048,576 needs 3072. A value of -1 from IOUtil means no SD card and
     * shows a toast, while a shortfall shows a dialog; both return false.
     */
    private boolean hasEnoughSpace() {
        // 存储空间可用
        float sizeAvailable = IOUtil.getAvailCountForSDCard(PathUtil.ROOT_PATH);
        if (sizeAvailable == -1) {
            ToastUtil.show(this, "未检测到SD卡");
        } else if (sizeAvailable < book.getBookSize() / 1024
                * 3.0F) {
            showMessageDialog("提示","磁盘空间不足，无法下载");
        } else {
            return true;
        }
        return false;
    }

    private void trackClick(String tag) {
        // Each click label gets the book-type suffix from AnalyticsUtil.getBookSuffix, so the same
        // button is counted separately per kind of book.
        trackEvent("Book_Detail_Click",tag+AnalyticsUtil.getBookSuffix(book));
    }

    private void trackCardView(String tag) {
        reportEvent("Book_Detail_Card_PV",tag);
    }

    /**
     * 添加下载队列
     */
    private void startDownload() {
        // 检测网络
        if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, "网络不可用");
            return;
        }
        // Needs a network first. It then marks downloading2, queues BookDownloadRoboTask with this
        // activity as watcher, and greys out and disables both shelf buttons with "准备下载..." until
        // onBookLoaded, onError or onCanceled redraws them. Priced EPUB books also run
        // DownloadBookTask for the same id.
        downloading2=true;
        BookDownloadRoboTask.start(this,this,book);
        ToastUtil.show(this, "《" + book.getBookTitle() + "》\n已添加到下载队列");
        addShelfLayout.setEnabled(false);
        addShelfLayoutTap.setEnabled(false);
        addShelfLayout.setBackgroundColor(0xFFF6F6F6);
        addShelfLayoutTap.setBackgroundColor(0xFFF6F6F6);
        addFlag.setVisibility(View.GONE);
        addFlagTap.setVisibility(View.GONE);
        addText.setText("准备下载...");
        addTextTap.setText("准备下载...");
        if (book.getBookScore() > 0) {
            if(book.getBookType() == BookType.EPUB) {
                 startDownloadTask(book.getBookID());
            }
        }
        reportDownloadInfo();
    }

    private void reportDownloadInfo(){
        Map<String,String> p=new HashMap<String,String>();
        p.put("channel_id",SupperApplication.getChannelId());
        p.put("version_code",""+SettingService.getVersionCode());
        logBookInfo();
    }

    /**
     * 打开线上书籍
     */
    private void openOnlineBook(){
        // Runs ChapterStatusCodes with auto-download on; the read button is unclickable and a
        // progress dialog shows until onFinally restores both. A true result refreshes the shelf
        // and opens the reader if readPending is set. NotCanAutoDownloadException still opens the
        // reader, and any other error shows a retry toast.
        if(book==null)
            return;
        ChapterStatusCodes t=new ChapterStatusCodes(this,book,"","") {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                readingLayout.setClickable(false);
                showProgressDialog("处理中...");
            }

            protected void handleResult(Boolean b) throws Exception {
                if(b){
                    notifyBookShelfRefresh();
                    if(readPending){
                        // 打开书籍
                        openBook(book, BookDetailsActivity.this, getSfExtra());
                    }
                }
            }
            @Override
            protected void onException(Exception e) throws RuntimeException {
                if(e instanceof NotCanAutoDownloadException){
                    // 打开书籍
                    openBook(book, BookDetailsActivity.this,getSfExtra());
                }else {
                    super.onException(e);
                    ToastUtil.show(getContext(), "打开失败，请点击重试!");
                }
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                reportDownloadInfo();
                closeProgressDialog();
                readingLayout.setClickable(true);
            }
        };
        t.setAutoDownload(true);
        t.execute();
    }

    /**
     * 购买线上书籍 章
     * @param chapterCount
     */
    private void buyChapters(int chapterCount) {
        if (book == null) return;
        new BuyBookTask(this, book, chapterCount) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean) o);
            }

            protected void handleResult(Boolean b) throws Exception {
                if (!b) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {
                    String uid = getUser().getUserID();
                    logPurchase(BookDetailsActivity.this.getApplicationContext(), uid, getGoldNum(), getBook().getBookScore(), getBookId());
                    startDownload();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (!(e instanceof OperationCanceledException)) {
                    if (e instanceof GoldCoinTooLittleException) {
                        showRechargeDialog();
                    } else {
                        super.onException(e);
                    }
                }
            }
        }.execute();
    }

    public static void logPurchase(Context context, String userId, int goldCoinNum,
                                   float coinPrice, String bookId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("price", String.valueOf(coinPrice));
        params.put("gold_num", String.valueOf(goldCoinNum));
        params.put("book_id", bookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK) {
            // 41394 comes from the VIP privilege text tap. The source type sent to SFHelper
            // follows lastBuyType: a whole-book buy gives "5" and a batch buy gives "4"; otherwise
            // "5" is used when the book must be bought whole and "4" when not. Errors in this
            // block are only printed.
            if (requestCode == 41394) {//购买vip
                try{
                    String type;
                    if(this.lastBuyType==LastBuyType.zenben_buy){
                        type="5";
                    }else if(this.lastBuyType==LastBuyType.batch_buy){
                        type="4";
                    }else{
                        if(getBook().isNeedBuyAll()){
                            type="5";
                        }else{
                            type="4";
                        }
                    }
                    //购买成功
                    ToastUtil.show(this, "VIP开通成功！");
                    if(StringUtil.isNotEmpty(type))
                    SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(),type));
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else if (requestCode == 41395) {//免费阅读
                ToastUtil.show(this, "VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(book.getBookID(),"6"));
            } else if (requestCode == 41396) {//购买vip打折
                //购买成功
                ToastUtil.show(this, "VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(book.getBookID(),"7"));
            } else if(requestCode==REQUEST_REFRESH){
                notifyBookShelfRefresh();
            }else if(requestCode==REQUEST_GROUP){//书籍移动目录返回
                // The toast appears only when a new default group is returned and its id differs
                // from old_default_gid (0 when that extra is missing). The book then takes
                // cur_group's id when present, and otherwise the new default's id.
                BookGroup curGroup=(BookGroup)data.getSerializableExtra("cur_group");
                StringBuilder sb=new StringBuilder();
                BookGroup newDefaultGroup=(BookGroup)data.getSerializableExtra("new_default_group");

                int oldDefaultGid=data.getIntExtra("old_default_gid",0);

                if(newDefaultGroup!=null&&oldDefaultGid!=newDefaultGroup.getGroupId()){
                    sb.append("默认目录已变更为：");
                    sb.append(newDefaultGroup.getGroupName());
                }
                if(sb.length()>1){
                    ToastUtil.show(this,sb.toString());
                }
                if(book!=null){
                    if(curGroup!=null){
                        book.setGroupId(curGroup.getGroupId());
                    }else if(newDefaultGroup!=null){
                        book.setGroupId(newDefaultGroup.getGroupId());
                    }
                }
            } else if (REQUEST_COMMENT == requestCode) {
                // A returned comment triggers a reload only while the preview is not yet full; a
                // full preview is left as it is.
                if(data != null) {
                    if (commentAdapter == null || commentAdapter.getCount() < maxPreviewComments) {
                        loadPreviewComments();
                    }
                }

            }
        }
    }

    /**
     * 构建书籍详情意图
     * @param ctx
     * @param book
     * @return
     */
    @SuppressWarnings("ConstantConditions")
    private static Intent buildChapterIntent(Context ctx,Book book,String from){
        // Same extras as buildIntent, with the prefix "6_". Used for taps in the "everybody looks"
        // list.
        Intent it = new Intent(ctx, BookDetailsActivity.class);
        if (book != null) {
            it.putExtra("bookId", book.getBookID());
            it.putExtra("bookTitle", book.getBookTitle());
        }
        it.putExtra("debug_from", "6_"+from);
        return  it;
    }

    /**
     * 构建书籍详情意图
     * @param ctx
     * @param book
     * @return
     */
    @SuppressWarnings("ConstantConditions")
    private static Intent buildRelatedIntent(Context ctx,BookItem book,String from){
        // Takes the id and title from a BookItem rather than a Book, with the prefix "7_". Used by
        // the related list.
        Intent it = new Intent(ctx, BookDetailsActivity.class);
        if (book != null) {
            it.putExtra("bookId", book.getId());
            it.putExtra("bookTitle", book.getTitle());
        }
        it.putExtra("debug_from", "7_"+from);
        return it;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Opens the tapped recommendation with source flag 025, using the same dg_/sx_ reporting
        // rule as the related list.
        if(parent==everybodyLookList) {
            Book curBook = (Book) recommendAdapter.getItem(position).getData();
            if (curBook != null) {
                Intent it = buildChapterIntent(this, curBook, BookDetailsActivity.class.getSimpleName());
                SupperActivity.putSfExtra(SF.create("025"),it);
                startActivity(it);

                String label = curBook.getBookTitle();
                label+="》";
                String tag=recommendSource==2?"dg_《":"sx_《";
                if (recommendSource == 2) {
                    AddDGTask.report(curBook.getBookID(), ACTION_TYPE.Rec_click);
                } else
                    AddDGTask.report(curBook.getBookID(), ACTION_TYPE.View);
                trackEvent("Book_Detail_Everyone",tag+label);
            }
        } else if (parent == commentsListView) {
            // Only BookCommentItem rows open. The tapped position is stored in the static
            // selectedCommentPosition so that a later EVENT_COMMENT_CHANGED can update that row's
            // counts. The detail page takes its title from the comment's own book when present,
            // and otherwise from this book.
            Object obj=commentAdapter.getItemWrapper(position).getData();
            if(obj==null || !(obj instanceof BookCommentItem))
                return;
            //记录点击的当前位置
            this.setSelectedCommentPosition(position);
            BookCommentItem comment = (BookCommentItem) obj;
            String commentId = comment.getCommentId();
            if (!TextUtils.isEmpty(commentId)) {
                String url = ServerHost.url("/client/community/detail/postId/");
                url = RespURLInfo.makeCheckTokenUrl(url, commentId);
                Intent it = WebViewActivity.createIntent(this, comment.getBook() != null ? comment.getBook().getTitle() : book.getBookTitle(), url, false);
                startActivity(it);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Reports a PV for each section that scrolled into view. The everybody and friends
        // sections report "dg" or "sx" depending on recommendSource, the related list reports the
        // series name, and every section is also sent to Book_Detail_Card_PV.
        if (viewedSections != null && viewedSections.size() > 0) {
            String tag=recommendSource==2?"dg":"sx";
            for (String s : viewedSections) {
                if (everybodyLookTag.equals(s)) {
                    reportEvent("Book_Detail_Everyone_PV",tag);
                } else if (friendsTag.equals(s)) {
                    reportEvent("Book_Detail_Friends_PV", tag);
                } else if (relatedListTag.equals(s)) {
                    reportEvent("Book_Detail_List_PV",seriesName);
                }
                trackCardView(s);
            }
        }
        // isDisabled returns true from here on. The cover view is cleared before its bitmap is
        // recycled so it never draws a recycled bitmap, and the watcher is removed last before
        // super.
        destroyed2=true;
        bookCoverImage.setImageBitmap(null);
        recycleBitmap(blurredCover);
        recycleBitmap(blurBitmap);
        if(relatedAdapter!=null)
        relatedAdapter.destroy();
        if(recommendAdapter!=null)
        recommendAdapter.destory();
        if(commentAdapter!=null)
        commentAdapter.destroy();
        getBaseApplication().unRegisterTtListener(this);
        TaskService.removeWatcher(this);
        super.onDestroy();
    }

    @Override
    public void executeEvent(BaseEvent eventInfo) {
        super.executeEvent(eventInfo);
        // After a recharge, on the UI thread, the recharge is reported with type 8 after a
        // whole-book buy or 6 after a batch buy, reading "_gold_" and "_money_" from the event.
        // User data is then refreshed, and LoadUserBuyTask's onFinally resumes the interrupted buy
        // with buyBook or batchBuy. A parse failure in the report is caught, so the resume still
        // runs.
        if (eventInfo.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
            postRunOnUi(new UITask(this, eventInfo) {

                @Override
                public void run() {
                    try {
                        BaseEvent e = (BaseEvent) getData();
                        if (e != null) {
                            Map<String, String> m = e.getExtra();
                            if (m != null) {
                                int type=-1;
                                if(lastBuyType==LastBuyType.zenben_buy){
                                    type=8;
                                }else if(lastBuyType==LastBuyType.batch_buy){
                                    type=6;
                                }
                                if(type!=-1) {
                                    TempUserSourceParam param = TempUserSourceParam.createByRecharge(book.getBookID(), "" + type);
                                    param.setGold(Integer.parseInt(m.get("_gold_")));
                                    param.setMoney(Float.parseFloat(m.get("_money_")));
                                    SFHelper.submit(param);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        reloadReadRecord();
                        refreshUserInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User u = UserUtil.getUser();
                    if (u != null) {
                        new LoadUserBuyTask(getContext(), u.getUserID()) {

                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                if(lastBuyType==LastBuyType.zenben_buy){
                                    buyBook(book,getReadRecord());
                                }else if(lastBuyType==LastBuyType.batch_buy){
                                    batchBuy(chapterCount);
                                }
                            }
                        }.execute();
                    }
                }
            });
        } else if (eventInfo.getWhat() == SettingService.EVENT_SAVE_DOWN_LOG) {
            try {
                // The path uses the book id with line breaks stripped as the file name. Any I/O
                // error is swallowed, so a failed save leaves no trace.
                String logMsg = (String) eventInfo.getExtra().get("log_msg");
                String ids = (String) eventInfo.getExtra().get("bk_id");
                ids = StringUtil.replaceTrim_R_N(ids);
                String path = Environment.getExternalStorageDirectory()
                        + "/down_log";
                IOUtil.mkDir(path);
                path = path + "/" + ids + ".txt";
                IOUtil.saveFileForText(path, logMsg);
            } catch (Exception e) {
            }
        } else if(eventInfo.getWhat() == SettingService.EVENT_LOAD_BOOK_STATE){
            // Posted by prepareBook. It loads the cover and then decides readiness: ONLINE books
            // go through refreshOnlineState (key flag and cached chapter ids), all other types
            // through loadOnlineState (local file plus stored key).
            if (book == null)
                return;
            postRunOnUi(new UITask() {

                @Override
                public void run() {
                    try {
                        loadCover();
                        if (book.getBookType() == BookType.ONLINE) {
                            refreshOnlineState();
                        } else {
                            loadOnlineState();
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });
        }else if(eventInfo.getWhat()==SettingService.EVENT_COVER_LOADED){
            //图书封面原图加载完毕
        }else if(eventInfo.getWhat()==SettingService.EVENT_COMMENT_CHANGED){
            //评论点赞动态刷新
            if(selectedCommentPosition>=0){
                // Counts arrive as strings under "reply" and "praise" and are parsed before
                // posting, so a missing or non-numeric value throws at this point. Nothing happens
                // unless a comment row has been tapped first.
                Map<String, String> m = eventInfo.getExtra();
                int reply=Integer.parseInt(m.get("reply"));
                int praise=Integer.parseInt(m.get("praise"));
                Bundle bundle=new Bundle();
                bundle.putInt("reply",reply);
                bundle.putInt("praise",praise);
                postRunOnUi(new UITask(this,bundle) {
                    @Override
                    public void run() {
                        int reply= getExtra().getInt("reply");
                        int praise=getExtra().getInt("praise");
                        // The position comes from the static field set when a comment was tapped.
                        // The preview rows hold BookCommentItem; their row shows "赞" from rank.
                        Object obj=commentAdapter.getItemWrapper(selectedCommentPosition).getData();
                        if(obj!=null && obj instanceof BookComment){
                            ((BookComment)obj).setReplyCount(reply);
                            ((BookComment)obj).setPraiseCount(praise);
                            commentAdapter.notifyDataSetChanged();
                        } else if (obj instanceof BookCommentItem) {
                            ((BookCommentItem)obj).setReply(reply);
                            ((BookCommentItem)obj).setRank(praise);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (eventInfo.getWhat() == SettingService.EVENT_STATUS_BAR_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    AnalyticsUtil.setStatusBarColor(BookDetailsActivity.this.getWindow(),0);
                }
            });
        }
    }

    /**
     * 刷新，判断是否存在文件及key
     */
    private void refreshOnlineState() {
        // Starts from whether the stored record's primary category is "1". For a priced book, any
        // cached chapter ids force the flag true; with none, it is forced false unless the book is
        // VIP and the user has free time, or the book has free chapters. The posted step then
        // marks the book ready, or marks it downloading if TaskService still polls this id, or
        // else not ready, and recomputes the button.
        if(book == null)
            return;
        Book  dbBook = null;
        try {
             dbBook = bookDao.getBook(book.getBookID());
        } catch (Exception e) {
            dbBook = null;
            e.printStackTrace();
        }
        boolean hasKey = dbBook != null && "1".equals(dbBook.getPrimaryCategory());
        boolean canDownload = book.getBookScore() > 0;
        if (canDownload) {
            List<String> chapters = ChapterStatusCodes.getChapterIds(book.getBookID());
            VipInfo v = UserUtil.getVipInfo();
            if (chapters != null && chapters.size() > 0) {
                hasKey = true;
            } else if ((!book.isVip() || v == null || v.getVipFreeTime() <= 0) && !book.hasFree()) {
                hasKey = false;
            }
        }
        Bundle bundle=new Bundle();
        bundle.putBoolean("ext",hasKey);
        postRunOnUi(new UITask(this,bundle) {
            @Override
            public void run() {
                boolean ext = getExtra().getBoolean("ext");
                if (ext) {
                    bookReady = true;
                } else if (TaskService.isExistsFromPollTaskMap(book.getBookID())) {
                    downloading2 = true;
                } else
                    bookReady = false;
                refreshButtonAction();
            }
        });
    }

    private boolean hasKeyAndLocal(){
        // True only when the local file exists and the stored record has a non-empty second key.
        // As a side effect, that key is copied onto the in-memory book. A database error counts as
        // no key.
        boolean result = hasLocalFile(book);
        Book dbBook = null;
        boolean hasKey = false;
        try {
            dbBook = bookDao.getBook(book.getBookID());
            if (dbBook != null && StringUtil.isNotEmpty(dbBook.getBookKey2())) {
                book.setBookKey2(dbBook.getBookKey2());
                hasKey = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result) {
            boolean hasKeyAndLocal = hasKey;
            result = hasKeyAndLocal;
        }
        return result;
    }

    /**
     * 加载本地书籍状态信息
     */
    private void loadOnlineState() {
        // Same posted readiness step as refreshOnlineState, but the flag comes only from the local
        // file and stored key.
        boolean result = hasKeyAndLocal();
        Bundle bundle=new Bundle();
        bundle.putBoolean("ext",result);
        postRunOnUi(new UITask(this,bundle) {
            @Override
            public void run() {
                boolean ext = getExtra().getBoolean("ext");
                if (ext) {
                    bookReady = true;
                } else if (TaskService.isExistsFromPollTaskMap(book.getBookID())) {
                    downloading2 = true;
                } else
                    bookReady = false;
                refreshButtonAction();
            }
        });
    }

    /**
     * 更新 本书SourceFlag
     */
    private void updateBookSf(){
        // Stamps the intent's source flag onto the book before it is filled in or added to the
        // shelf.
        if(book!=null) {
            SF sf=getSfExtra();
            book.setBookSF(sf);
        }
    }

    /**
     * 选择性填写图书信息
     */
    private void fillBookInfo() {
        if(book==null)
            return;
        updateBookSf();
        String strIdentity = book.getBookAuthor();
        //评分
        float bookAverageRating = book.getBookAverageRating();
        //书名
        bookNameText.setText(book.getBookTitle());
        //作者信息
        authorText.setText(strIdentity);
        // The size in bytes becomes KB and switches to MB past 1024 KB. For example, 3,145,728
        // bytes is 3072 KB, shown as 3072/1024 = 3 MB at one decimal.
        float bookSize = book.getBookSize() / 1024f;
        String fileSize = NumberUtil.formatNumber(bookSize, 1) + " KB";
        if (bookSize > 1024) {
            fileSize = NumberUtil.formatNumber(bookSize / 1024, 1) + "MB";
        }
        String sizeInfo = "";
        // ONLINE books show a chapter count (cartoons, "话") or a word count with writing status
        // instead of a file size; other types show size and format. Word counts below 10000 are
        // shown as is, larger ones are divided by 10000 with integer division (35,000 gives "3
        // 万字"), and a count of zero or less shows a random 10 to 49 万字.
        if (book.getBookType() == BookType.ONLINE) {
            if(book.isCartoonBook()){
                //漫画
                sizeInfo = chapterCount2+"话(" + book.getWriteStatusText() + ")  ";
            }else {
                int words = book.getBookWords();
                String wordsText;
                if (words <= 0) {
                    Random rd = new Random();
                    wordsText = (rd.nextInt(40) + 10) + " 万字";
                } else if (words < 10000) {
                    wordsText = words + " 字";
                } else {
                    wordsText = words / 10000 + " 万字";
                }
                sizeInfo = wordsText + " ("
                        + book.getWriteStatusText() + ")  ";
            }
        } else {
            sizeInfo = fileSize + " (" + book.getBookFormat() + ")  ";
        }
        // A score of 0 or less means free. A priced book shows its score times 100 as 金币/本, so a
        // score of 2.5 gives "250 金币/本". Cartoon or promotion books show the whole-book or chapter
        // price through highlightText's grey strike-through, other books show it plain, and
        // isNeedBuyAll picks which of the two prices appears.
        float bookPrice = book.getBookScore();
        if (bookPrice <= 0) {
            String priceText = " 免费";
            priceText = sizeInfo + priceText;
            sizeText.setText(priceText);
            readingText.setText(readText);
            readingTextTap.setText(readText);
        } else {
            //添加价格
            String priceText = (int)(bookPrice*100)+" 金币/本";
            boolean isCartoon=book.isCartoonBook();

            String priceText2=null;
            //动态指定折扣价
            if(originalPrice>0){
                priceText2= originalPrice*100+" 金币/本";
            }else{
                priceText2=R2aActivity.getPriceText(book,chapterPrice);
            }
            String cp=null;
            //动态制定零售价
            if(chapterPrice>0){
                cp=chapterPrice+(isCartoon?" 金币/话":" 金币/千字");
            }else{
                cp=book.getPreferentialChapterPrice()+(isCartoon?" 金币/话":" 金币/千字");
            }
            if(isCartoonOrVip()){//漫画，vip
                if(book.isNeedBuyAll()){//全本购买
                    String text=sizeInfo+priceText2;
                    sizeText.setText(highlightText(text,priceText2));
                }else {
                    String text=sizeInfo+cp;
                    sizeText.setText(highlightText(text,cp));
                }
            }else{
                if(book.isNeedBuyAll()){
                    sizeText.setText(sizeInfo + priceText);
                }else{
                    sizeText.setText(sizeInfo + cp);
                }
            }
            readingText.setText(freeTrialText);
            readingTextTap.setText(freeTrialText);
        }
        ratingBar.setNumStars(5);
        // The average is halved to fit five stars and rounded to one decimal, so 7.6 gives 3.8
        // stars. A negative result hides the stars by setting their count to 0.
        float rb = bookAverageRating / 2f;
        rb= NumberUtil.formatNumber(rb,1);
        if (rb < 0) {
            ratingBar.setNumStars(0);
        } else {
            ratingBar.setRating(rb);
        }
        // 书籍简介
        String intro = book.getBookIntre();
        if (StringUtil.isEmpty(intro)) {
            briefLayout.setVisibility(View.GONE);
        } else {
            briefLayout.setVisibility(View.VISIBLE);
            briefCommentView.setText(intro);

        }
        // 书籍介绍
        descText.setText(book.getBookDesc().trim());
        // The rating count is shown only when it is above zero; otherwise the layout's own text
        // stays.
        long bookCommentsNum=book.getBookCommentsNum();
        if(bookCommentsNum>0) {
            String str=bookCommentsNum+"人评分";
            commentsNumText.setText(str);
        }
        actionBarTitle.setText(book.getBookTitle());
        //更新VIP信息
        refreshVipInfo();
    }

    /**
     * 是否是漫画或vip
     * @return
     */
    private boolean isCartoonOrVip(){
        // True for book tags 3 through 8 and 101 through 199. For example, 5 and 150 match, while
        // 9 and 100 do not.
        if(book==null)
            return false;
        int curBookTag=book.getBookTag();
        return (curBookTag>=3&&curBookTag<=8)||(curBookTag>100&&curBookTag<200);
    }

    /**
     * Marks the first occurrence of highlightText inside text with a grey (0xFF919191),
     * strike-through, non-underlined span whose click does nothing. Both callers build text by
     * appending highlightText, so the search always finds it.
     */
    private SpannableStringBuilder highlightText(String text,String highlightText){
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        int index=text.indexOf(highlightText);
        style.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setStrikeThruText(true);
                ds.setColor(0xFF919191);
            }

            @Override
            public void onClick(View widget) {

            }
        },index,index+highlightText.length(),0);
        return style;
    }
    @Override
    protected void onResume() {
        // Runs on every return to the page, because VIP state, shelf membership and purchase flags
        // can all change on other screens. Each of the three calls ends up redrawing the bottom
        // bar.
        super.onResume();
        refreshVipInfo();
        checkCollectState();
        checkBoughtStatus();
    }

    /**
     * 刷新vip信息区
     */
    private void refreshVipInfo(){
        if(book==null)
            return;
        boolean isVip=book.isVip();//是否为vip
        VipInfo vipInfo = UserUtil.getVipInfo();
        long freeTime=0;
        if(vipInfo!=null){
            freeTime=vipInfo.getVipFreeTime();
        }
        boolean hasVipFree=freeTime>0;//是否有VIP特权
        boolean showVipLayout=false;
        // Cartoon and promotion books show a countdown to the book's end date after the price
        // label. For example, 90,061,000 ms left is 1 day, 1 hour and 1 minute, giving "仅剩1天1时1分";
        // the day part is dropped when it is zero, and past the end date the text reads 活动已过期. The
        // tag is false, so the text is not tappable.
        if(this.isCartoonOrVip()){//书为漫画且可享受特价
            long end=DateUtil.getMillonsByDateStr(book.getEndDate(),"yyyy-MM-dd HH:mm:ss");
            long now=System.currentTimeMillis();
            if(now>end){
                vipPrivilegeText.setText("活动已过期");
            }else{
                long deta=end-now;
                long tmp=24*60*60*1000;
                long day=deta/tmp;
                long hours=deta%tmp/(60*60*1000);
                long minis=deta%(60*60*1000)/(1000*60);
                StringBuilder sb=new StringBuilder(R2aActivity.getPriceLabel(book,chapterPrice));
                sb.append(" 仅剩");
                if(day>0) sb.append(day).append("天");

                sb.append(hours).append("时").append(minis).append("分");
                vipPrivilegeText.setText(sb.toString());
            }
            vipPrivilegeText.setTag(false);
            vipArrowFlag.setVisibility(View.INVISIBLE);
            vipPrivilegeLayout.setVisibility(View.VISIBLE);
            showVipLayout=true;
        }else if(isVip){//付费vip
            if(hasVipFree){//已经是vip
                vipPrivilegeText.setText("可享免费畅读特权");
                vipPrivilegeText.setTag(true);
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            }else{//非vip
                vipPrivilegeText.setText("开通VIP，免费阅读此书");
                vipPrivilegeText.setTag(true);
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            }
            vipArrowFlag.setVisibility(View.INVISIBLE);
        }else if(hasVipFree&&book.getBookScore()>0){//是vip用户，书非vip
            vipPrivilegeText.setText("可享8折优惠特权");
            vipPrivilegeText.setTag(false);
            vipPrivilegeLayout.setVisibility(View.VISIBLE);
            vipArrowFlag.setVisibility(View.INVISIBLE);
        }else{
            vipPrivilegeText.setText("");
            vipPrivilegeLayout.setVisibility(View.GONE);
        }
        // For a priced non-VIP book and a user without free time, showVipBtn 0 or 1 keeps the
        // plain bar, and any other value swaps in the bar with the "8折购" button. For a VIP book
        // and a user without free time, only 0 keeps the plain bar; otherwise "免费读" is shown. Both
        // branches then re-apply the privilege layout from showVipLayout, and every other case
        // shows the plain bar.
        if(!isVip && !hasVipFree && book.getBookScore()>0){
            if(showVipBtn==1||showVipBtn==0){
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayoutTap.setVisibility(View.GONE);
            }else{
                vipStatusText.setText("8折购");
                bottomLayout.setVisibility(View.GONE);
                bottomLayoutTap.setVisibility(View.VISIBLE);
            }
            if(showVipLayout){
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            }else{
                vipPrivilegeLayout.setVisibility(View.GONE);
            }
        }else if(isVip && !hasVipFree){
            if(showVipBtn==0){
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayoutTap.setVisibility(View.GONE);
            }else{
                vipStatusText.setText("免费读");
                bottomLayout.setVisibility(View.GONE);
                bottomLayoutTap.setVisibility(View.VISIBLE);
            }
            if(showVipLayout){
                vipPrivilegeLayout.setVisibility(View.VISIBLE);
            }else{
                vipPrivilegeLayout.setVisibility(View.GONE);
            }
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayoutTap.setVisibility(View.GONE);
        }
    }

    /**
     * 加载封面图片
     */
    private void loadCover() {
        // The cover is fetched at 120 dp wide and cached at PathUtil.getCoverPath. An exception
        // while reading the URL, or a null URL, skips loading and leaves the default image set in
        // loadBookFromIntent.
        int coverWidth=ScreenUtil.dip2px(this, 120);
       String coverURL=null;
        try{
            coverURL=book.getGenericBookCoverURL();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(coverURL!=null) {
            ImageLoadTask loadTask = new ImageLoadTask(this, coverURL, PathUtil.getCoverPath(book)) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // The old cover is detached from the view before being recycled, so the view
                    // never draws a recycled bitmap.
                    if (blurredCover != null) {
                        bookCoverImage.setImageBitmap(null);
                        recycleBitmap(blurredCover);
                    }
                }

                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    // A radius-25 blur feeds the header background, which is applied on the next
                    // pre-draw. VIP books get a rebuilt cover carrying the flag, and the original
                    // bitmap is recycled once it has been used; other books show the bitmap as it
                    // is.
                    blurBitmap= BlurUtil.blur(BookDetailsActivity.this,25,bitmap);
                    blurCoverOnDraw();
                    if(book.isVip()){
                        blurredCover=buildVipCover(bitmap);
                        recycleBitmap(bitmap);
                    }else{
                        blurredCover = bitmap;
                    }
                    bookCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bookCoverImage.setImageBitmap(blurredCover);
                    if(bitmap!=null){
                        //图书封面加载完毕
                        BookDetailsActivity.this.sendEvent(new BaseEvent(BookDetailsActivity.this.getLocation(),SettingService.EVENT_COVER_LOADED));
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    LogUtil.e(BookDetailsActivity.this.tag, "Exception:", e);
                }
            };
            loadTask.setImageWidth(coverWidth);
            loadTask.execute();
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps, so loadCover and onDestroy can both call this
        // on the same field.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 更新收藏状态
     */
    private void toggleCollect(boolean collected) {
        // Null, empty or blank ids return early. The request is operation 1 to collect or 2 to
        // uncollect. For a collect, the icon follows the returned flag; for an uncollect, the icon
        // is cleared only on success, so a failed uncollect still shows as collected. A null
        // result changes nothing.
        if (book == null || book.getBookID() == null
                || book.getBookID().trim().length() == 0)
            return;
        new CollectBookTask(BookDetailsActivity.this, book.getBookID(), 1,
                collected ? 1 : 2) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean) o);
            }

            protected void handleResult(Boolean b) throws Exception {
                super.onSuccess(b);
                if (b != null) {
                    boolean isFav = true;
                    String strOk = null;
                    if (getOperateType() == 1) {
                        isFav = b;
                        strOk = b ? "收藏成功" : "收藏失败";
                    } else {
                        if (b) {
                            isFav = false;
                        }
                        strOk = b ? "取消收藏成功" : "取消收藏失败";
                    }
                    updateCollectState(isFav);
                    ToastUtil.show(BookDetailsActivity.this.getApplicationContext(), strOk);
                }
            }
        }.execute();
    }

    @Override
    public void onCreated(Task task) {
        // A new task for this book: its id joins taskIds, which getTaskIdList hands back to
        // TaskService, and the log list is emptied for this run.
        if(task!=null)
            taskIds.add(task.getId());
        downloadLogs.clear();
    }

    public void onBookLoaded(String taskId, Book result) {
        // The book is replaced at once and the UI work is posted. A file larger than 10 bytes
        // means success: the book counts as in the shelf and ready, a PDFV2 book without a key
        // takes the stored one, and a pending read opens the reader. downloading2 is cleared last,
        // after the button has been redrawn.
        book = result;
        postRunOnUi(new UITask(this,result) {
            @Override
            public void run() {
                File f = new File(PathUtil.getBookFilePath((Book)getData()));
                if (f.isFile()&&f.length() > 10) {
                    if (book != null && book.getBookType() == BookType.PDFV2 && StringUtil.isEmpty(book.getBookKey2())) {
                        String key = bookDao.getStoredBookKey(book.getBookID());
                        if (StringUtil.isNotEmpty(key)) {
                           book.setBookKey2(key);
                        }
                    }
                    inShelf = true;
                    bookReady = true;
                    if(readPending){
                        openBook(book, BookDetailsActivity.this, getSfExtra());
                    }
                } else {
                    bookReady = false;
                }
                refreshButtonAction();
                notifyBookShelfRefresh();
                downloading2 = false;
            }
        });

    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onError(String taskId, Throwable e) {
        // refreshButtonAction runs first, then the label is overwritten with "重新下载" and both
        // buttons are enabled, even when the computed action would have disabled them.
        postRunOnUi(new UITask() {
            @Override
            public void run() {
                ToastUtil.show(getApplicationContext(), "下载失败，请重新下载");
                bookReady = false;
                refreshButtonAction();
                downloading2 = false;
                addShelfLayout.setEnabled(true);
                addShelfLayoutTap.setEnabled(true);
                addText.setText("重新下载");
                addTextTap.setText("重新下载");
            }
        });

    }

    @Override
    public void onProgressUpdate(String taskId, Task.Progress progress) {
        // A progress update carrying a log message only appends it to downloadLogs, which the
        // cover long press shows. Other updates show the percentage; for example, scale 42 gives
        // "已下载42%".
        postRunOnUi(new UITask(this,progress) {
            @Override
            public void run() {
                Task.Progress progress=(Task.Progress)getData();
                if (StringUtil.isNotEmpty(progress.getLogMsg())) {
                    downloadLogs.add(progress.getLogMsg());
                    return;
                }
                int scale = progress.getScale();
                addText.setText("已下载" + scale + "%");
                addTextTap.setText("已下载" + scale + "%");
            }
        });
    }

    @Override
    public void onCanceled(String taskId) {
        LogUtil.i(tag, "canceled");
        // Cancelling resets readiness and redraws the button before clearing downloading2, the
        // same order used by the other download callbacks.
        postRunOnUi(new UITask(){
            @Override
            public void run() {
                bookReady = false;
                refreshButtonAction();
                downloading2 = false;
            }
        });
    }

    @Override
    public void onStatusChanged(String taskId, Task task, Task.Status newStatus, Task.Status oldStatus) {
        LogUtil.d(tag, "book status changed,oldStatus=" + oldStatus.name() + " newStatus=" + newStatus.name());
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public List<String> getTaskIdList() {
        return taskIds;
    }

    @Override
    public boolean isDisabled() {
        return destroyed2;
    }

    /**
     * 加载进入详情页的pv
     *
     */
    private void loadTaskPage(String bookId) {
        // Fires the page-view task for this book id, with no result handling.
        new LoadTaskPageTask(this, bookId) {
        }.execute();
    }

    /**
     * Static setter: the position is shared by all instances of this activity, so the row updated
     * by EVENT_COMMENT_CHANGED is the one last tapped on any details page.
     */
    private static void setSelectedCommentPosition(int pos){
        selectedCommentPosition=pos;
    }

    /**
     * Runs DownloadBookTask for the id with no callbacks; startDownload calls it only for priced
     * EPUB books.
     */
    private void startDownloadTask(String bookId){
        new DownloadBookTask(this,bookId){

        }.execute();
    }


    private void checkBought(final String bookId, final Runnable r) {

        new CheckBuyedTask(this, bookId) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean) o);
            }

            protected void handleResult(Boolean b) throws Exception {
                buyStatus = b ? BUYED_STATUS.BUIED_YES : BUYED_STATUS.BUIED_NO;
                r.run();
            }
        }.execute();
    }

    private void blurCoverOnDraw() {
        // Puts the blurred bitmap on blurImage during the cover's next pre-draw. The listener
        // removes itself first, so it fires only once per cover load.
        bookCoverImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bookCoverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                if (blurBitmap!=null){
                    blurImage.setImageBitmap(blurBitmap);
                }
                return true;
            }
        });
    }

    private void setupScrollListener() {
        int themeColor = ThemeUtil.getPrimaryColor();
        titleColor=ThemeUtil.getTitleColor();
        normalColor = 0xFFFFFFFF;
        // The full header transition spans 203 dp of scrolling; at density 2 that is 406 px.
        scrollThreshold = ScreenUtil.dip2px(this, 203);
        colorRed = Color.red(themeColor);
        colorBlue = Color.blue(themeColor);
        colorGreen = Color.green(themeColor);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Progress is scrollY divided by the threshold. At 203 of 406 px it is 0.5, so the
                // cover and the right-hand info get alpha 0.5 and the bar background alpha 127
                // over the theme colour. Past 1 the bar is opaque and shows its title in
                // titleColor with the other back arrow; at 1 or below the title is hidden and the
                // colour is white.
                float topHeight = scrollY;
                topHeight = topHeight / (scrollThreshold * 1f);
                setHeaderAlpha(1 - topHeight);
                int color = 0;
                if (topHeight > 1) {
                    color = 0xFF;
                    actionBarLeft.setImageResource(R.drawable.back_arrow_ffffff);
                    setBarTitleColor(titleColor);
                    actionBarTitle.setVisibility(View.VISIBLE);
                    if (isWbChannel) {//如果是wb渠道则显示下划线
                        actionBarDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    color = (int) (topHeight * 255);
                    actionBarLeft.setImageResource(R.drawable.ic_book_detail_back);
                    setBarTitleColor(normalColor);
                    actionBarTitle.setVisibility(View.INVISIBLE);
                    if (isWbChannel) {//如果是wb渠道则隐藏下划线
                        actionBarDivider.setVisibility(View.INVISIBLE);
                    }
                }
                color = Color.argb(color,colorRed,colorGreen,colorBlue);
                actionBarLayout.setBackgroundColor(color);
                // After the book info has loaded, a section counts as viewed once the bottom of
                // the visible area (the view height, cached on first use, plus scrollY) passes the
                // section's top. The set keeps each section only once, and onDestroy reports it.
                if(loaded){
                    if(scrollHeight==0){
                        scrollHeight=scrollView.getHeight();
                    }
                    int curTop=scrollHeight+scrollY;
                    if(userLikeLayout.getVisibility()==View.VISIBLE&&curTop>userLikeLayout.getTop()){
                        //书友还关注
                        viewedSections.add(friendsTag);
                    }

                    if(bookListLayout.getVisibility()==View.VISIBLE&&curTop>bookListLayout.getTop()){
                        //相关书单
                        viewedSections.add(relatedListTag);
                    }

                    if(everybodyLookLayout.getVisibility()==View.VISIBLE&&curTop>everybodyLookLayout.getTop()){
                        //大家都在看
                        viewedSections.add(everybodyLookTag);
                    }
                }
            }
        });

    }

    /**
     * White (normalColor) clears the back arrow's filter so the drawable keeps its own colours,
     * while any other colour tints it. A repeat of the current colour does nothing.
     */
    private void setBarTitleColor(int color) {
        if (color != currentTitleColor) {
            if (color == normalColor) {
                actionBarLeft.setColorFilter(0);
            } else {
                actionBarLeft.setColorFilter(color);
            }
            actionBarTitle.setTextColor(color);
            currentTitleColor = color;
        }
    }
    private void setHeaderAlpha(float alpha) {
        // Past the threshold, 1 minus progress goes negative and is ignored here, so the header
        // keeps the last non-negative alpha it was given.
        if (alpha < 0) return;
        bookCoverImage.setAlpha(alpha);
        topRightLayout.setAlpha(alpha);


    }

    /**
     * 给会员封面右上角加标志
     * @param cover
     */
    private Bitmap buildVipCover(Bitmap cover){
        // The flag width is 60.5 px above density 2, and 30 dp rounded otherwise; density 1.5, for
        // example, gives 45.5 px. The cover is scaled to 104 × 139 dp and drawn onto a new RGB_565
        // bitmap. The flag, scaled evenly to that width, is then drawn at the top-right corner.
        float density =getResources().getDisplayMetrics().density;
        //vip标签大小
        float labWidth;
        if(density>2){//xxhdpi,xxxdpi,+
            labWidth=60.5f;
        }else{//mdpi,hdpi,xhdpi
            labWidth=30*density + 0.5f;
        }
        int width=ScreenUtil.dip2px(this,104);
        int height=ScreenUtil.dip2px(this,139);
        cover=Bitmap.createScaledBitmap(cover,width,height,false);
        Bitmap newMap=Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);

        Bitmap v=BitmapFactory.decodeResource(getResources(),R.drawable.ic_vip_flag);
        //修正vip标签大小
        Matrix matrix=new Matrix();
        float scale=labWidth/v.getWidth();
        matrix.postScale(scale,scale);
        v=Bitmap.createBitmap(v,0,0,v.getWidth(),v.getHeight(),matrix,true);

        Canvas canvas=new Canvas(newMap);
        canvas.drawBitmap(cover,new Matrix(),null);
        canvas.drawBitmap(v,newMap.getWidth()-v.getWidth(),0,null);
        return newMap;
    }

    /**
     * 加载书籍信息
     * @param bookId
     */
    private void loadBookInfo(String bookId){
        // Passes the caller tag from debug_from on to the task. The progress dialog opens and the
        // page scrolls back to the top before the request. In onFinally, unless the activity has
        // been destroyed, the page is marked loaded, prepareBook and the purchase check run, and
        // the dialog closes.
        String fromPre=getIntent().getStringExtra("debug_from");
        new LoadBookInfoTask(BookDetailsActivity.this,bookId,fromPre) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((BookInfo)o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
                scrollView.scrollTo(0,0);
            }

            protected void handleResult(BookInfo o) throws Exception {
                super.onSuccess(o);
                if(o==null||isSelfDestoryed())
                    return;
                // The prices are stored before the book itself, so fillBookInfo, reached later
                // through prepareBook, prices with the values from this response.
                chapterPrice=o.getChapterPrice();
                if(o.getSubscript()==4){//标签为4时，折扣价生效
                    originalPrice=o.getOriginalPrice();
                }else{
                    originalPrice=0;
                }

                recommendSource=o.getTagDataSource();

                // The server's copy replaces any book taken from the intent, and every later step
                // reads this one.
                book=o.getBook();
               boolean isCartoon=(book!=null&&book.isCartoonBook());
                View more=findViewById(R.id.act_book_detail_more_op_layout);
                if(isCartoon){
                    more.setVisibility(View.GONE);
                }else{
                    more.setVisibility(View.VISIBLE);
                }
                //书籍出版信息
                String copyRight=o.getCopyRightInfo();
                if(StringUtil.isEmpty(copyRight)){
                    pubInfoLayout.setVisibility(View.GONE);
                }else{
                    pubDescText.setText(copyRight);
                    pubInfoLayout.setVisibility(View.VISIBLE);
                    pubInfoLayout.setOnClickListener(BookDetailsActivity.this);
                    setTagVisibility(R.id.act_book_detail_pub_info_flag,R.id.act_book_detail_pub_info_cartoon_flag,R.id.act_book_detail_pub_info_ind_flag);
                }

                //处理收藏
                updateCollectState(o.isFavourite());

                //书友还关注
                relatedAdapter.clearItems();
                // The old items are cleared and the list refreshed before refilling, so a reload
                // from onNewIntent shows no stale rows even when the new list is empty.
                relatedAdapter.notifyDataSetChanged();
                List<BookItem> related=o.getRelateds();
                if(related!=null&&related.size()>0){
                    userLikeLayout.setVisibility(View.VISIBLE);
                    setTagVisibility(R.id.act_book_detail_user_like_tip_layout,R.id.act_book_detail_user_like_cartoon_flag,R.id.act_book_detail_user_like_tip_ind_flag);
                    relatedList.setHorizontalScrollBarEnabled(false);
                    for(BookItem bi:related){
                        relatedAdapter.addItem(bi,null);
                    }
                    relatedAdapter.notifyDataSetChanged();
                }else{
                    userLikeLayout.setVisibility(View.GONE);
                }
                //大家都在看
                List<BookItem> recommends=o.getRecommends();
                recommendAdapter.clearItems();
                recommendAdapter.notifyDataSetChanged();
                if(recommends!=null&&recommends.size()>0){
                    everybodyLookLayout.setVisibility(View.VISIBLE);
                    setTagVisibility(R.id.act_book_detail_everybody_tip_layout,R.id.act_book_detail_everybody_cartoon_flag,R.id.act_book_detail_everybody_tip_ind_flag);
                    for(BookItem bi:recommends){
                        // Each recommendation becomes a minimal Book holding id, title, author,
                        // cover, description and only the first tag and first category. The
                        // adapter and buildChapterIntent read only these fields.
                        Book tmpBook=new Book();
                        tmpBook.setBookID(bi.getId());
                        tmpBook.setBookTitle(bi.getTitle());
                        tmpBook.setBookAuthor(bi.getAuthor());
                        tmpBook.setBookCoverURL(bi.getImg());
                        tmpBook.setBookDesc(bi.getDesc());
                        List<String> tags=bi.getTags();
                        if(tags!=null&&tags.size()>0)
                            tmpBook.setTags(tags.get(0));
                        List<String> bclasses=bi.getCategories();
                        if(bclasses!=null&&bclasses.size()>0)
                            tmpBook.setCategoryName(bclasses.get(0));
                        recommendAdapter.addItem(tmpBook,null);
                    }
                    recommendAdapter.notifyDataSetChanged();
                }else{
                    everybodyLookLayout.setVisibility(View.GONE);
                }

                if(isCartoon){
                    tagLayout.setVisibility(View.GONE);
                    cartoonCatalogView.setVisibility(View.VISIBLE);
                    cartoonCatalogView.setOnClickListener(BookDetailsActivity.this);
                    loadCartoonLatestChapter();
                }else {
                    //隐藏漫画目录
                    cartoonCatalogView.setVisibility(View.GONE);
                    //处理书籍标签
                    List<MpnSmallTag> tags = o.getTags();
                    if (tags != null && tags.size() > 0) {
                        if (tagLabelView.getChildCount() > 0) {
                            tagLabelView.removeAllViews();
                        }
                        // Tag border colours cycle through three entries, so tags 0 to 4 get
                        // colours 0, 1, 2, 0, 1. Existing labels are removed first, so a reload
                        // does not duplicate them.
                        int[] colors = {0xFFFCB276, 0xFF7CB4FF, 0xFFFBA5CA};
                        int size = colors.length;
                        tagLayout.setVisibility(View.VISIBLE);
                        List<LabelView.Label> labels = new ArrayList<LabelView.Label>();
                        int paddingh = ScreenUtil.dip2px(BookDetailsActivity.this, 11);
                        int radius = ScreenUtil.dip2px(BookDetailsActivity.this, 4);
                        int pos = 0;
                        for (int i = 0, len = tags.size(); i < len; i++, pos++) {
                            if (pos >= size) {
                                pos = 0;
                            }
                            MpnSmallTag st = tags.get(i);
                            GradientDrawable gd = new GradientDrawable();
                            int color = colors[pos];
                            gd.setStroke(1, color);
                            gd.setCornerRadius(radius);
                            LabelView.LabelBuilder labelBuilder = LabelView.Label.builder();
                            LabelView.Label label = labelBuilder.setId(st.getId())
                                    .setName(st.getName())
                                    .setPadding(paddingh)
                                    .setColor(color)
                                    .setBackground(gd).build();
                            labels.add(label);
                        }
                        int margin = ScreenUtil.dip2px(BookDetailsActivity.this, 6);
                        tagLabelView.setLabelHeight(ScreenUtil.dip2px(BookDetailsActivity.this, 22));
                        tagLabelView.setLabelMargin(margin);
                        tagLabelView.setLabelPaddingLeft(paddingh);
                        tagLabelView.setLabelPaddingRight(paddingh);
                        // A tapped label opens the book list for that tag by id and name, and the
                        // label name is tracked as the click.
                        tagLabelView.setOnLabelClickListener(new LabelView.OnLabelClickListener() {
                            @Override
                            public void onLabelClick(View view, int position) {
                                LabelView.Label label = (LabelView.Label) tagLabelView.getLabels().get(position);
                                if (label != null) {
                                    Intent intent = NewBookListActivity.createIntent(BookDetailsActivity.this, BookReqType.Tag.value, label.getId(), label.getName());
                                    startActivity(intent);
                                    trackClick(label.getName());
                                }
                            }
                        });
                        tagLabelView.setLabels(labels);
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }
                }
                //处理相关系列书籍
                List<BookRelatedSeries> series=o.getRelatedSeries();
                if(series!=null&&series.size()>0){
                    bookListLayout.setVisibility(View.VISIBLE);
                    setTagVisibility(R.id.act_book_detail_bookList_tip_layout,R.id.act_book_detail_bookList_cartoon_flag,R.id.act_book_detail_bookList_tip_ind_flag);
                    // Only the first series is shown. Up to three of its cover URLs fill the
                    // large, middle and small images, in that order.
                    BookRelatedSeries ser=series.get(0);
                    ImageView coverIvMiddle = (ImageView) findViewById(R.id.item_book_special_new_middle_iv);
                    ImageView coverIvSmall = (ImageView) findViewById(R.id.item_book_special_new_small_iv);
                    ImageView coverIvBig = (ImageView) findViewById(R.id.item_book_special_new_large_iv);

                    TextView numberTv = (TextView) findViewById(R.id.item_book_special_new_collect);
                    TextView titleTv = (TextView) findViewById(R.id.item_book_special_new_title);
                    TextView contentTv = (TextView) findViewById(R.id.item_book_special_new_desc);

                    seriesName=ser.getName();
                    titleTv.setText(seriesName);

                    contentTv.setText(ser.getDesc());
                    numberTv.setText(String.valueOf(ser.getNum()));

                    List<String> urls=ser.getUrls();
                    if(urls!=null&&urls.size()>0){
                        int len=urls.size()>=3?3: urls.size();

                        String url;
                        for (int i = 0; i <len; i++) {
                            url = urls.get(i);
                            if (i == 0) {
                                loadImage(url, coverIvBig);
                            }
                            if (i == 1) {
                                loadImage(url, coverIvMiddle);
                            }
                            if (i == 2) {
                                loadImage(url, coverIvSmall);
                            }
                        }
                    }
                    View bkSeriesLayout=bookListLayout.findViewById(R.id.act_book_detail_bookList_content);
                    if(AnalyticsUtil.isAboveLollipop()){
                        bkSeriesLayout.setBackgroundResource(R.drawable.item_ripple_def);
                    }
                    final String seriesId=ser.getId();
                    bkSeriesLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=SpecialBookDetailsActivity.createIntent(BookDetailsActivity.this,seriesId);
                            startActivity(intent);
                            trackEvent("Book_Detail_List",seriesName);
                        }
                    });
                }else{
                    bookListLayout.setVisibility(View.GONE);
                }
                //处理评论
                setTagVisibility(R.id.act_book_detail_comment_bg,R.id.act_book_detail_comment_cartoon_flag,R.id.act_book_detail_comment_flag);
                // Only the first three comments become preview rows: the up count is stored as
                // reply and the rank is kept as rank. The "more" link appears only when the server
                // sent more than three. With no comments, the empty view, which also opens the
                // comment form, replaces the write button.
                List<Comment2Book> comments=o.getComments();
                if(comments!=null&&comments.size()>0){
                    commentAdapter.clearItems();
                    int size=comments.size();
                    int len=size>3?3:size;
                    for(int i=0;i<len;i++){
                        Comment2Book c2b=comments.get(i);
                        BookCommentItem bci=new BookCommentItem();
                        bci.setCommentId(c2b.getId());
                        bci.setReply(c2b.getUp());
                        bci.setRank(c2b.getRank());
                        bci.setRanking(c2b.getRating());
                        bci.setContent(c2b.getContent());
                        bci.setDate(c2b.getDate());
                        UserItem item=new UserItem();
                        item.setId(c2b.getUserId());
                        item.setIcon(c2b.getImg());
                        item.setNick(c2b.getUserName());
                        bci.setUser(item);
                        commentAdapter.addItem(bci,null);
                    }
                    commentAdapter.notifyDataSetChanged();
                   if(size>3){
                       lookMoreView.setVisibility(View.VISIBLE);
                   }else{
                       lookMoreView.setVisibility(View.GONE);
                   }
                    isEmptyView.setVisibility(View.GONE);
                    startToComments.setVisibility(View.VISIBLE);
                }else{
                    lookMoreView.setVisibility(View.GONE);
                    isEmptyView.setVisibility(View.VISIBLE);
                    startToComments.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A failed load hides the optional sections. onFinally still runs prepareBook, so
                // the page fills from whatever book is already set.
                super.onException(e);
                lookMoreView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                userLikeLayout.setVisibility(View.GONE);
                bookListLayout.setVisibility(View.GONE);
                everybodyLookLayout.setVisibility(View.GONE);
                closeProgressDialog();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(!isSelfDestoryed()) {
                    loaded=true;
                    prepareBook();
                    checkBoughtStatus();
                    closeProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Styles a section header. Cartoon books show the cartoon marker, hide the VIP marker and
     * paint the header blue; other books show the VIP marker over buildVipBackground. All three
     * views are dereferenced, so each id must exist in the inflated layout.
     */
    private void setTagVisibility(@IdRes int tag,@IdRes int cartoon,@IdRes int vip){
        View t=findViewById(tag);
        View c=findViewById(cartoon);
        View v=findViewById(vip);
        if(book!=null&&book.isCartoonBook()){
            c.setVisibility(View.VISIBLE);
            v.setVisibility(View.INVISIBLE);
            t.setBackgroundColor(0xFF529BFF);
        }else{
            c.setVisibility(View.GONE);
            v.setVisibility(View.VISIBLE);
            Drawable selDraw=buildVipBackground();
            t.setBackgroundDrawable(selDraw);
        }
    }

    private void loadImage(String url,ImageView iv){
        // Image failures are only printed, and the view keeps whatever it showed before.
        try {
            ImageLoader.display(UrlUtil.buildImageUrl(url), iv);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 检测是否在书架
     */
    private void checkCollectState() {
        // Checks shelf membership rather than the collect flag. An empty id means "not in shelf"
        // at once. Otherwise CheckInShelfTask sets inShelf, and onFinally redraws the button
        // whether the check succeeded or failed.
        if(book!=null){
            String bookId=book.getBookID();
            if(StringUtil.isEmpty(bookId)){
                inShelf=false;
                refreshButtonAction();
            }else{
                new CheckInShelfTask(this, bookId) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        handleResult((Boolean)o);
                    }

                    protected void handleResult(Boolean b) throws Exception {
                        super.onSuccess(b);
                        BookDetailsActivity.this.inShelf = b;
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookDetailsActivity.this.refreshButtonAction();
                    }
                }.execute();
            }
        }
    }

    private void addToShelf(){
        // The adding flag blocks repeat taps while the task runs. On success the toast names
        // groupName from loadGroupName; free books that are not ONLINE then download at once, and
        // all others run the purchase check.
        if(adding)
            return;
        adding=true;
        updateBookSf();
        new AddToShelfTask(this,book,false){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((Boolean)o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookDetailsActivity.this,"添加失败");
            }

            protected void handleResult(Boolean b) throws Exception {
                super.onSuccess(b);
                inShelf=b;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                notifyBookShelfRefresh();
                adding=false;
                if(inShelf){
                    String msg="《"+book.getBookTitle()+"》已添加到"+groupName;
                    ToastUtil.show(BookDetailsActivity.this,msg);
                    if (book.getBookScore() <= 0 && book.getBookType() != BookType.ONLINE ){
                        startDownload();
                    }else{
                        checkBoughtStatus();
                    }
                }else{
                    ToastUtil.show(BookDetailsActivity.this,"添加失败");
                }
            }
        }.execute();

    }

    /**
     * 应用按钮显示
     */
    private void applyButtonAction() {
        // Draws the same state on both bars. ACTION_ADDED greys out and disables the shelf button,
        // while the two download actions and ACTION_ADD enable it with their own label and icon.
        // The flag icons come back if startDownload hid them, and the read buttons become
        // clickable again.
        int color=0xFF353C46;
        String text="";
        int src=0;
        switch (buttonAction){
            case ACTION_ADDED:{
                text="已在书架";
                color=0xFFCCCCCC;
                src=R.drawable.ic_book_detail_added;
                // 如果是 ACTION_ADDED就要让加入书架的图标不可用
                addShelfLayout.setBackgroundColor(0xFFF6F6F6);
                addShelfLayout.setEnabled(false);
                addShelfLayoutTap.setBackgroundColor(0xFFF6F6F6);
                addShelfLayoutTap.setEnabled(false);
                break;
            }
            case ACTION_BATCH_DOWNLAND:{
                text="批量下载";
                src=R.drawable.ic_book_read_download;
                addShelfLayout.setEnabled(true);
                addShelfLayoutTap.setEnabled(true);
                break;
            }
            case ACTION_WHOLE_DOWNLAND:{
                text="全本下载";
                src=R.drawable.ic_book_read_download;
                addShelfLayout.setEnabled(true);
                addShelfLayoutTap.setEnabled(true);
                break;
            }
            default:{
                text="加入书架";
                src=R.drawable.ic_book_detail_add;
                addShelfLayout.setEnabled(true);
                addShelfLayoutTap.setEnabled(true);
                break;
            }
        }
        if(addFlag.getVisibility()==View.GONE) {
            addFlag.setVisibility(View.VISIBLE);
            addFlagTap.setVisibility(View.VISIBLE);
        }
        addText.setText(text);
        addText.setTextColor(color);
        addFlag.setColorFilter(color);
        addFlag.setImageResource(src);
        readingLayout.setClickable(true);

        addTextTap.setText(text);
        addTextTap.setTextColor(color);
        addFlagTap.setColorFilter(color);
        addFlagTap.setImageResource(src);
        readingLayoutTap.setClickable(true);
    }

    /**
     * 启动漫画阅读
     * @param context
     * @param book
     */
    public static void startReadingBook(Context context,Book book) {
        // Delegates with a null sizeType, so the reader opens from the beginning.
        buildCartoonIntent(context,book,null);
    }

    public static void buildCartoonIntent(Context context,Book book,String sizeType) {
        // Opens the cartoon reader rather than returning an intent. H5 books get the parameter
        // appended to their stored URL. On a mobile (GPRS) connection a full-screen dialog asks
        // first; any other connection opens directly. A null or empty sizeType opens from the
        // start, otherwise from that chapter.
        if(context==null||book==null)
            return;
        boolean isH5=false;
        // H5 links get the hostsdk=unshareable parameter, joined with '&' when the URL already has
        // a query and with '?' otherwise. The book's stored URL is changed once.
        if("H5".equalsIgnoreCase(book.getBookFormat())){
            isH5=true;
            String bkUrl=book.getBookURL();
            StringBuilder sb=new StringBuilder(bkUrl);
            if(bkUrl.contains("?")){
                sb.append("&");
            }else{
                sb.append("?");
            }
            sb.append("hostsdk=unshareable");
            if(!bkUrl.contains("hostsdk=unshareable")) book.setBookURL(sb.toString());
        }
        if (NetworkUtil.isGPRS(context)) {
            showCartoonNetDialog(context,book,isH5,sizeType);
        } else if (NetworkUtil.isWifi(context)) {
            openCartoonReading(context,book,isH5,sizeType);
        }else{
            openCartoonReading(context,book,isH5,sizeType);
        }
    }

    /**
     * Instance version used by the shelf button. Confirming continues the download path (a
     * space-checked download when epubNeedBuy is set, otherwise the batch dialog), and cancelling
     * just closes. The dialog window fills the screen over the trans_black_80 colour.
     */
    private void showCartoonNetTip(final Context cxt){
        final AlertDialog dialog= LightAlertDialog.create(cxt);
        final View cnst = LayoutInflater.from(cxt).inflate(R.layout.layout_cartoon_net_status_tip, null);
        View content = ((Activity)cxt).getLayoutInflater().inflate(R.layout.layout_cartoon_net_status_tip, null);
        dialog.setView(content);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(cnst);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = SupperApplication.getScreenWidth();
        params.height = SupperApplication.getScreenHeight();
        window.setBackgroundDrawable(new ColorDrawable(cxt.getResources().getColor(R.color.trans_black_80)));
        window.setAttributes(params);
        View cancel = cnst.findViewById(R.id.layout_cartoon_net_status_tip_cancel);
        View submit = cnst.findViewById(R.id.layout_cartoon_net_status_tip_submit);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(epubNeedBuy){
                    if(hasEnoughSpace()){
                        startDownload();
                        return;
                    }
                    ToastUtil.show(BookDetailsActivity.this,"SD卡储存空间不足");
                    return;
                }
                showBatchDownloadDialog();
            }
        });
    }

    /**
     * Static version used when opening a cartoon. Confirming opens the reader with the given H5
     * flag and chapter, and cancelling closes. The context must be an Activity because it is cast
     * to inflate the content view.
     */
    private static void showCartoonNetDialog(final Context cxt,final Book book,final boolean isH5,final String sizeType){
        final AlertDialog dialog= LightAlertDialog.create(cxt);
        final View cnst = LayoutInflater.from(cxt).inflate(R.layout.layout_cartoon_net_status_tip, null);
        View content = ((Activity)cxt).getLayoutInflater().inflate(R.layout.layout_cartoon_net_status_tip, null);
        dialog.setView(content);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(cnst);
        WindowManager.LayoutParams params = window.getAttributes();
        //设置大小
        params.width = SupperApplication.getScreenWidth();
        params.height = SupperApplication.getScreenHeight();
        //设置背景色
        window.setBackgroundDrawable(new ColorDrawable(cxt.getResources().getColor(R.color.trans_black_80)));
        window.setAttributes(params);
        View cancel = cnst.findViewById(R.id.layout_cartoon_net_status_tip_cancel);
        View submit = cnst.findViewById(R.id.layout_cartoon_net_status_tip_submit);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(book!=null)
                openCartoonReading(view.getContext(),book,isH5,sizeType);
                dialog.dismiss();
            }
        });
    }

    /**
     * 打开漫画阅读
     * @param context
     * @param book
     */
    private static void openCartoonReading(Context context,Book book,boolean isH5,String sizeType){
        // Chooses among four reader intents: H5 or native, from the start or from sizeType's
        // chapter. Each open is logged as Cartoon_Read with the source 书籍详情.
        if(isH5) {
            if(StringUtil.isEmpty(sizeType))
                context.startActivity(CartoonReadingH5Activity.createIntent(context, book));
            else
                context.startActivity(CartoonReadingH5Activity.createIntentFromChapter(context, book,sizeType));
        }else{
            if(StringUtil.isEmpty(sizeType))
                context.startActivity(CartoonReadingActivity.createIntent(context, book));
            else
                context.startActivity(CartoonReadingActivity.createIntentFromChapter(context, book,sizeType));
        }
        HashMap<String,String> p=new HashMap<String,String>();
        p.put("Cartoon_Read","书籍详情");
        AnalyticsUtil.onEvent(context,"Cartoon_Read",p);
    }

    /**
     * Rotates the indicator to 180° in 350 ms. When the rotation ends, it waits for the next
     * pre-draw so the newly visible text has a height, then scrolls down by that height plus the
     * scroll view's height, which NestedScrollView limits to its end.
     */
    private void expandCopyright() {
        if (expandAnimator == null) {
            expandAnimator =  ObjectAnimator.ofFloat(pubIndicator, "rotation", 0f, 180f);
            expandAnimator.setDuration(350);
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pubDescText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            pubDescText.getViewTreeObserver().removeOnPreDrawListener(this);
                            int offset = pubDescText.getHeight();
                            offset+=scrollView.getHeight();
                            scrollView.smoothScrollBy(0,offset);
                            return true;
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        expandAnimator.start();
    }

    private void collapseCopyright() {
        // Rotates the indicator back from 180° to 0° in 350 ms; the caller hides the text itself.
        if (collapseAnimator == null) {
            collapseAnimator = ObjectAnimator.ofFloat(pubIndicator, "rotation",180f,0f);
            collapseAnimator.setDuration(350);
        }
        collapseAnimator.start();
    }

    @Override
    protected void onBookBought() {
        // Only whole-book purchases matter here. ONLINE books set onlineNeedBuy and redraw the
        // button; EPUB books set epubNeedBuy and start the download if there is enough space.
        super.onBookBought();
        if(book!=null&&book.isNeedBuyAll()){
            if(book.getBookType()==BookType.ONLINE){
                onlineNeedBuy=true;
                refreshButtonAction();
            }else if(book.getBookType()==BookType.EPUB){
                epubNeedBuy=true;
                if(hasEnoughSpace()){//存在空间
                    startDownload();
                }else{
                    ToastUtil.show(this,"SD卡储存空间不足");
                }
            }
        }
    }

    /**
     * Nothing to reload: getReadRecord reads the record from the database each time.
     */
    private void reloadReadRecord() {
    }

    @Override
    public int getCurrentChapterIndex() {
        // Reports 0 while there is no book; otherwise it reads the chapter index from the read
        // record.
        return book==null?0:getReadRecord().getChapterIndex();
    }

    @Override
    public OnLineChapterInfo getOnLineChapter(int chapterIndex) {
        // Clamps the index to the list: with 10 chapters, 12 becomes 9 and -3 becomes 0. Books
        // that are not ONLINE, or an empty or missing list, give null.
        if(book.getBookType()!=BookType.ONLINE||chapterInfos==null||chapterInfos.size()==0)
            return null;
        chapterIndex=chapterIndex>=chapterInfos.size()?chapterInfos.size()-1:chapterIndex;
        chapterIndex=chapterIndex<0?0:chapterIndex;
        return chapterInfos.get(chapterIndex).getOnLineChapterInfo();
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public int getChapterCount() {
        return chapterInfos==null?0:chapterInfos.size();
    }

    private void showBatchDownloadDialog() {
        // ONLINE books that allow batch buying need a network, then load the chapter list into
        // setChapterInfos and show either the whole-book buy dialog or the balance refresh. Other
        // types download free books after a space check and open the whole-book dialog for priced
        // whole-book titles; priced per-chapter titles that are not ONLINE get nothing.
        if (book == null)
            return;

        if(book.getBookType()==BookType.ONLINE){
            if(book.notBatchBuy())
                return;
            if (!NetworkUtil.isAvailable(this)) {
                ToastUtil.show(this, "网络不可用");
                return;
            }
            new LoadChapterListTask(this, book,false) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleResult((ArrayList<ChapterInfo>)o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                @SuppressWarnings("unchecked")
                protected void handleResult(ArrayList<ChapterInfo>  r) throws Exception {
                    super.onSuccess(r);
                    setChapterInfos(r);
                    if(book.isNeedBuyAll()){
                        refreshBuyDialog(book);
                    }else{
                        refreshUserBalance();
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }
            }.execute();
        }else{
            if(book.getBookScore()<=0){//免费书籍
                if(this.hasEnoughSpace()){
                    startDownload();
                }else{
                    ToastUtil.show(this,"SD卡储存空间不足");
                }
                return;
            }

            if(book.isNeedBuyAll()){
                refreshBuyDialog(book);
            }
        }
    }

    private Drawable buildVipBackground(){
        // The radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // right side is rounded, by 10 dp.
        int radii=ScreenUtil.dip2px(this,10);
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(0xFF56A0FF);
        gd.setCornerRadii(new float[]{0,0,radii,radii,radii,radii,0,0});
        return gd;
    }

    /**
     * 加载分组名字
     */
    private void loadGroupName(){
        // Picks the group whose id matches the default one. onFinally falls back to "书架" when none
        // matched, the name is empty, or it contains "根目录".
        new LoadGroupsTask(this){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((List<BookGroup>)o);
            }

            protected void handleResult(@SuppressWarnings("unchecked") List<BookGroup> r) throws Exception {
                super.onSuccess(r);
                int defaultGid=UserUtil.getDefaultGroupId();
                for(BookGroup bg:r){
                    if(defaultGid==bg.getGroupId()){
                        groupName=bg.getGroupName();
                        break;
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(StringUtil.isEmpty(groupName)||groupName.contains("根目录"))
                    groupName="书架";
            }
        }.execute();
    }

    /**
     * 确认是否已整本购买
     */
    private void checkBoughtStatus(){
        // Free or missing books just redraw the button. ONLINE whole-book titles set onlineNeedBuy
        // when the bought list for this id is non-empty, and EPUB titles set epubNeedBuy on a true
        // check; both redraw in onFinally. These two branches only ever set their flag; only the
        // last branch clears both.
        if(book==null||book.getBookScore()<=0) {
            refreshButtonAction();
            return;
        }
        if(book.getBookType()==BookType.ONLINE&&book.isNeedBuyAll()){
            new BuyedListLoadTask(this,book.getBookID(),Request_Type_For_Buyed_List.load_by_auto){

                @Override
                protected void onSuccess(Object o) throws Exception {
                    onBuyedListLoaded((HashMap<String, String>) o);
                }

                @Override
                protected void onBuyedListLoaded(HashMap<String, String> bookIds) throws Exception {
                    super.onBuyedListLoaded(bookIds);
                    if(bookIds!=null&&bookIds.size()>0){
                      onlineNeedBuy=true;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    refreshButtonAction();
                }
            }.execute();
        }else if(book.getBookType()==BookType.EPUB){//传统书
            new CheckBuyedTask(this, book.getBookID()){

                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleResult((Boolean)o);
                }

                protected  void handleResult(Boolean aBoolean){
                    if(aBoolean!=null&&aBoolean){
                        epubNeedBuy=true;
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    refreshButtonAction();
                }
            }.execute();
        }else{//清空标记
            epubNeedBuy=false;
            onlineNeedBuy=false;
            refreshButtonAction();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The current intent is replaced only when the new one yields a non-empty id, from a
        // serialized Book, a VIEW URI's bookId query, or the bookId extra. The reload then runs on
        // the UI thread with any error printed. An empty id leaves the page as it is.
        super.onNewIntent(intent);
        Book newBook = null;
        try {
            if ( Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {
                LogUtil.d(tag,"Action=Intent.ACTION_VIEW");
            } else {
                newBook = (Book) intent.getSerializableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bookId=null;
        if(newBook!=null){
            bookId=newBook.getBookID();
        }else if(Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())){//外部打开
            Uri bookUrl = intent.getData();
            if(bookUrl==null)
                return;
            bookId = bookUrl.getQueryParameter("bookId");
        }else if(ACTION_BOOK_ID.equals(intent.getAction())){
            bookId = intent.getStringExtra("bookId");
        }else{
            bookId = intent.getStringExtra("bookId");
        }
        if(!StringUtil.isEmpty(bookId)){
            setIntent(intent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        loadBookFromIntent();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 从intent中读取书籍信息
     */
    private void loadBookFromIntent(){
        // Resets the cover to the default image, then picks the id. A serialized Book under "data"
        // (for non-VIEW intents) is used directly and becomes the current book. A VIEW intent
        // needs a URI with a bookId query, and ACTION_BOOK_ID also reads isOpen.
        String bookId=null;
        Book newBook = null;
        try {
            if(bookCoverImage!=null)
                bookCoverImage.setImageResource(R.drawable.ic_book_default);
            if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction())) {
                LogUtil.d(tag,"Action=Intent.ACTION_VIEW");
            } else {
                newBook = (Book) getIntent().getSerializableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (newBook != null) {
            book=newBook;
            bookId=book.getBookID();
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction())) {
            Uri bookUrl = getIntent().getData();
            if(bookUrl==null)
                return;
            bookId = bookUrl.getQueryParameter("bookId");
            if(StringUtil.isEmpty(bookId)){
                return;
            }
        }else if(ACTION_BOOK_ID.equals(getIntent().getAction())){
            bookId = getIntent().getStringExtra("bookId");
            isOpenFromIntent=getIntent().getBooleanExtra("isOpen",false);
        }else{
            bookId = getIntent().getStringExtra("bookId");
        }
        // The full info load runs only for ids of 30 or more characters after trimming, while any
        // non-empty id still starts the page-view task, the scroll listener and the group name
        // load. For example, a 12-character id never reaches loadBookInfo, so prepareBook never
        // runs for it.
        if(bookId!=null&&bookId.trim().length()>=30) {
            loadBookInfo(bookId);
        }
        if (StringUtil.isNotEmpty(bookId)) {
            loadTaskPage(bookId);
            setupScrollListener();
            loadGroupName();
        }
    }

    /**
     * 加载最新漫画章节
     */
    private void loadCartoonLatestChapter() {
        // Shows "更新至" plus the last chapter's name, or "查看最新章节" when the list is empty or the
        // request fails. It also stores the chapter count and refills the page so that the "话"
        // count appears.
        if(book == null || !book.isCartoonBook()) {
            return;
        }
        new LoadLatestChapterTask(this, book) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((LstChapterInfo) o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                cartoonLastChapterText.setText("查看最新章节");
            }

            protected void handleResult(LstChapterInfo info) throws Exception {
                super.onSuccess(info);
                List<OnLineChapterInfo> list =info.getChapters();
                int len = list == null ? 0 : list.size();
                String catalog = "查看最新章节";
                if (len >0) {
                    catalog = "更新至 " + list.get(len-1).getName();
                    cartoonLastChapterText.setText(catalog);
                } else {
                    cartoonLastChapterText.setText(catalog);
                }
                chapterCount2=info.getCount();
                fillBookInfo();
            }
        }.execute();
    }

    /**
     *加载图书的评论
     */
    private void loadPreviewComments() {
        // Tops the preview up to maxPreviewComments from the first page of all comments. It
        // collects the ids already shown, takes at most the free slots from the start of the
        // response, and skips ids already present, so it can add fewer rows than there are free
        // slots. For example, with 1 row shown and 5 returned there are 2 slots; if the first
        // returned comment is the one shown, only 1 is added.
        if (book == null)
            return;

        new BookCommentLoadTask(this, book.getBookID(), CommentOrderType.All, 1) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResult((BookCommentNew)o);
            }

            protected void handleResult(BookCommentNew bcn) throws Exception {
                super.onSuccess(bcn);
                if (commentAdapter == null
                        || bcn == null)
                    return;

                List<BookCommentItem> comments = bcn
                        .getComments();
                if (comments == null || comments.size() == 0) {
                    return;
                }
                List<String> cmtIds=null;
                int len = commentAdapter.getCount();
                if(len>0) {
                     cmtIds = new ArrayList<String>(len);
                    for (int i = 0; i < len; i++) {
                        Object obj=commentAdapter.getItemWrapper(i).getData();
                        if(obj!=null&&obj instanceof BookCommentItem){
                            cmtIds.add(((BookCommentItem)obj).getCommentId());
                        }
                    }
                }
                len = comments.size();
                int tmp= maxPreviewComments- commentAdapter.getCount();
                len = len > tmp ? tmp : len;
                for (int i = 0; i < len; i++) {
                    BookCommentItem comment = comments.get(i);
                    if(cmtIds==null||!cmtIds.contains(comment.getCommentId())) {
                        commentAdapter.addItem(comment, null);
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // An empty preview after the load shows "评论审核中..."; otherwise the write button
                // replaces the empty view.
                if(commentAdapter==null||commentAdapter.getCount()==0){
                    ToastUtil.show(BookDetailsActivity.this,"评论审核中...");
                }else{
                    isEmptyView.setVisibility(View.GONE);
                    startToComments.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag=false;
        // A first back press (repeat count 0) goes through the back arrow's click, so the shelf
        // and search result logic runs before finishing. Repeated key events and other keys fall
        // through to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            actionBarLeft.performClick();
            flag=true;
        }else{
            flag=super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * States computed by refreshButtonAction and drawn by applyButtonAction. In the shelf, onClick
     * acts only on the two download states.
     */
    private enum ButtonAction {
        ACTION_ADD,
        ACTION_ADDED,
        ACTION_BATCH_DOWNLAND,
        ACTION_WHOLE_DOWNLAND
    }

}
