/*
 * Runs the reader screen for one book: it turns page-loader callbacks, touch, key and lifecycle
 * events into menu, chapter-list and page-progress updates, and it places ads in a bottom slot and
 * a between-chapters panel. The book, its collected flag and its source fields come from the
 * launching Intent in initData, and initView then builds the page loader from the PageView.
 * Chapter lists reach the activity either from the local CollBookManager in loadBookData or
 * through the presenter's view callbacks such as showChapters, showAds and showError. Each ad slot
 * picks one of three paths by a mode number read from SettingManager: a self-served list fetched
 * through the presenter, a TT banner, or a NativeAD load whose results come back through
 * onADLoaded, onADError and onNoAD. Reading progress, the collected state and reading time are
 * saved or settled in onPause, onStop and finishReading.
 */
package zsjh.wj.novel.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pelverix.base.SupperApplication;
import zsjh.wj.novel.R;
import zsjh.wj.novel.ReportManager;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.model.local.ReadSetting;
import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.DownloadTaskBean;
import zsjh.wj.novel.model.bean.TaskJumpBean;
import zsjh.wj.novel.presenter.ReadPresenter2;
import zsjh.wj.novel.presenter.contract.ChapterCacheContract;
import app.novel.ui.adapter.PageAdapter;
import zsjh.wj.novel.ui.base.BaseMVPActivity;
import zsjh.wj.novel.ui.dialog.ReadSettingDialog;
import zsjh.wj.novel.utils.AdManagerFactory;
import zsjh.wj.novel.utils.AdReporter;
import zsjh.wj.novel.utils.BrightnessUtils;
import zsjh.wj.novel.utils.ChapterListConverter;
import zsjh.wj.novel.utils.LogUtils;
import zsjh.wj.novel.utils.NetworkUtils;
import zsjh.wj.novel.utils.ScreenUtils;
import zsjh.wj.novel.utils.SettingManager;
import zsjh.wj.novel.utils.SpUtils;
import zsjh.wj.novel.utils.StringUtils;
import zsjh.wj.novel.utils.SystemBarUtils;
import zsjh.wj.novel.utils.ToastUtils;
import zsjh.wj.novel.widget.page.ChapterItem;
import zsjh.wj.novel.widget.page.PageLoader;
import zsjh.wj.novel.widget.page.PageTheme;
import zsjh.wj.novel.widget.page.PageView;

public class ReadActivity extends BaseMVPActivity implements TTAdNative.BannerAdListener, NativeAD.NativeAdListener, ChapterCacheContract.View2 {
    private static final String TAG = "ReadActivity";
    /**
     * Request code used when the activity relaunches itself from hideLoading; onActivityResult
     * reapplies the immersive layout only for this code.
     */
    public final static int REQUEST_CODE = 1;
    /**
     * Intent extra keys; start() sets only the book and collected flag, so the other extras fall
     * back to their defaults in initData (source type 0, chapter position 0, no return-to-detail).
     */
    public final static String EXTRA_COLL_BOOK = "extra_coll_book";
    public final static String EXTRA_IS_COLLECTED = "extra_is_collected";
    public final static String EXTRA_CHAPTER_POSITION = "extra_is_chapter_position";
    public final static String EXTRA_RETURN_BOOK_DETIAL = "extra_is_return_bookdetial";
    /**
     * Source type 0 means the book's own id is used; any other value makes initData take mBookId
     * from EXTRA_SOURCE_BOOK_ID and makes onBackPressed skip the add-to-shelf prompt.
     */
    public final static String EXTRA_SOURCE_TYPE = "extra_is_source_type";
    public final static String EXTRA_SOURCE_BOOK_ID = "extra_is_source_book_id";
    public final static String EXTRA_SOURCE_NAME = "extra_is_source_name";

    @BindView(R.id.read_tv_category)
    TextView mTvCategory;
    @BindView(R.id.read_tv_night_mode)
    TextView mTvNightMode;
    @BindView(R.id.read_tv_download)
    TextView mTvDownload;
    @BindView(R.id.read_tv_page_tip)
    TextView mTvPageTip;
    @BindView(R.id.read_tv_setting)
    TextView mTvSetting;
    @BindView(R.id.read_tv_brief)
    TextView mTvBrief;
    @BindView(R.id.read_dl_slide)
    DrawerLayout mDlSlide;
    @BindView(R.id.read_abl_top_menu)
    AppBarLayout mAblTopMenu;
    @BindView(R.id.read_pv_page)
    PageView mPvPage;
    @BindView(R.id.read_sb_chapter_progress)
    SeekBar mSbChapterProgress;
    @BindView(R.id.read_tv_pre_chapter)
    TextView mTvPreChapter;
    @BindView(R.id.read_tv_next_chapter)
    TextView mTvNextChapter;
    @BindView(R.id.read_ll_bottom_menu)
    LinearLayout mLlBottomMenu;
    @BindView(R.id.read_iv_category)
    ListView mLvCategory;
    /*******************************ad**************************************/
    @BindView(R.id.read_btm_ad_ll)  //底部整体
    RelativeLayout mAdContentLl;
    @BindView(R.id.read_bottom_adview)
    RelativeLayout mBtmAdRl;
    @BindView(R.id.read_ad_close)
    ImageView mBtmAdClose;
    @BindView(R.id.read_center_ad_close)
    ImageView mCenAdivewCloseIv;
    @BindView(R.id.read_btm_adview_title)
    TextView mBtmAdTitle;
    @BindView(R.id.read_btm_ad_iv)
    ImageView mBtmIv;
    @BindView(R.id.read_center_ad_iv)
    ImageView mCenAdIv;
    @BindView(R.id.read_center_adview_ll)
    LinearLayout mCenAdviewLl;
    @BindView(R.id.read_center_title)
    TextView mCenAdTitle;           //中部广告标题
    @BindView(R.id.read_center_author)
    TextView mCenBookAuthorTv;      //中部广告作者
    @BindView(R.id.read_center_next_chapter)
    TextView mCenNextChapter;
    @BindView(R.id.read_center_ad_continue)
    TextView mContinueRead;
    @BindView(R.id.read_center_ad_rl)
    RelativeLayout mCenterADRl;
    @BindView(R.id.read_bottom_mark)
    ImageView mBottomMarkIv;
    @BindView(R.id.read_center_mark)
    ImageView mCenterMarkIv;
    @BindView(R.id.read_bottom_adview_rl)
    RelativeLayout mBottomCRl;
    @BindView(R.id.read_banner_rl)
    RelativeLayout readbannerRl;
    @BindView(R.id.read_bottom_csj_ad)
    FrameLayout mBottomAdCSJ;

    @BindView(R.id.read_center_csj_container)
    RelativeLayout mCenterAdCSJ;
    @BindView(R.id.read_tv_change_resource)
    TextView mTvChangeResource;
    /*********************************************************************************/
    private PageAdapter mCategoryAdapter;

    private ReadSettingDialog mReadSettingDialog;

    /**
     * Screen-dim wake lock created in initView, acquired in onResume and released in onPause when
     * the keep-screen-on setting is on.
     */
    private PowerManager.WakeLock mWakeLock;
    private Animation mTopInAnim;
    private Animation mTopOutAnim;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;
    // 目录数据
    private List<ChapterItem> mCategoryChapters = new ArrayList<>();

    /**
     * True when the book is on the shelf; decides whether pausing or leaving saves reading
     * progress or deletes the book through removeBook.
     */
    private boolean mIsCollected = false;
    private PageLoader mPageLoader;
    private ReadSetting mReadConfig;
    private SpUtils mUserActionManager;
    private boolean mNightMode = false;
    private boolean mImmersive = false;
    /**
     * Guards the ContentResolver registration so registerBrightObserver and
     * unregisterBrightObserver stay paired across onStart and onStop.
     */
    private boolean mBrightObserverRegistered = false;
    /**
     * Set once a download task is queued and returned to the caller as "result_is_download" by
     * finishReading.
     */
    private boolean mDownloaded = false;
    private PageTheme mReadTheme;
    private CollBookBean mCollBook; //书籍信息
    private String mBookId;
    /**
     * 0 for the book's own source; any other value for a switched source identified by
     * mSourceBookId and mSourceName.
     */
    private int mSourceType = 0;
    private String mSourceName;
    private String mSourceBookId;
    private AdReporter mAdReporter;

    private SettingManager mSettingManager;
    private NativeAD mBottomNativeAd;
    private NativeAD mSpareNativeAd;
    private NativeAD mCenterNativeAd;
    private NativeADDataRef mSpareNativeAdRef;
    private NativeADDataRef mCenterNativeAdRef;
    private NativeADDataRef mBottomNativeAdRef;

    private TTAdManager mTtAdManager;

    private TTAdNative mBottomBannerAdNative;
    private TTAdNative mCenterBannerAdNative;
    private TTAdNative mSpareBannerAdNative;
    /**
     * Ad mode per slot as read from SettingManager at load time: 2 requests self-served ads
     * through the presenter, 1 loads a TT banner, and any other value uses NativeAD. Callbacks
     * compare against these stored values, so each must be set before its load starts.
     */
    private int mBottomAdMode;
    private int mCenterAdMode;
    private int mSpareAdMode;

    /**
     * Settings URIs watched by mBrightObserver; onChange matches the reported URI against these
     * three to decide how to reapply brightness.
     */
    private final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    private final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    /**
     * This key has no public constant, so the URI is built from the raw setting name.
     */
    private final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * False until the first chapter change; that first change hides the between-chapter panel and
     * sets the flag, so the panel only appears from the second chapter change on.
     */
    private boolean mCenterAdShown = false;
    /**
     * True when the reader was opened from the detail screen; the brief button then just finishes
     * to go back instead of opening a new detail screen.
     */
    private boolean mReturnToDetail = false;
    /**
     * Chapter list with converted titles from onChaptersLoaded; the between-chapter panel looks up
     * the new chapter's title here by position.
     */
    private List<ChapterItem> mPageChapters;
    /**
     * Chapter index to open straight away; any non-zero value makes the chapter-list callbacks
     * call jumpToChapter once the chapters are set.
     */
    private int mChapterPosition = 0;  //从目录立马阅读的进入章节位置

    /**
     * Launches the reader with only the book and the collected flag, so the source type defaults
     * to 0 and no chapter jump happens.
     */
    public static void start(Context context, CollBookBean collBook, boolean isCollected) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_IS_COLLECTED, isCollected)
                .putExtra(EXTRA_COLL_BOOK, collBook));
    }

    /**
     * 接受電池信息廣播
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        // Registered in initView for battery and time-tick broadcasts; because the battery
        // broadcast is sticky, the current level arrives as soon as the receiver is registered,
        // and the clock is then refreshed once a minute.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing "level" extra is read as 0 and passed on to the page loader as is.
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                mPageLoader.updateTime();
            }
        }
    };

    // 亮度调节
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        // Older platforms call only this overload, so it forwards with a null URI; a null URI
        // matches none of the three settings and ends in the final logging branch.
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Changes are ignored unless they come from outside this process and the settings
            // dialog is set to follow the system. In manual mode a new system value is copied onto
            // the window, and in auto mode an adjustment change reapplies auto brightness.
            super.onChange(selfChange);
            // 只在亮度跟随系统时响应系统亮度变化
            if (!selfChange && mReadSettingDialog.isBrightFollowSystem()) {
                if (BRIGHTNESS_MODE_URI.equals(uri)) {
                    Log.d(TAG, "亮度模式改变");
                } else if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                    Log.d(TAG, "亮度模式为手动模式 值改变");
                    BrightnessUtils.setBrightness(ReadActivity.this, BrightnessUtils.getScreenBrightness(ReadActivity.this));
                } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtils.isAutoBrightness(ReadActivity.this)) {
                    Log.d(TAG, "亮度模式为自动模式 值改变");
                    BrightnessUtils.setAutoBrightness(ReadActivity.this);
                } else {
                    Log.d(TAG, "亮度调整 其他");
                }
            }
        }
    };

    /***************************************基类*********************************************************************/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_read;
    }

    @Override
    protected ChapterCacheContract.Presenter newPresenter(){
        return new ReadPresenter2();
    }

    /**
     * Must run before initView, which reads mReadConfig and mCollBook. It also picks the id used
     * for the detail and change-source screens: the book's own id when the source type is 0,
     * otherwise the source book id.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setFullScreen(false);
        mCollBook = (CollBookBean) getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        mIsCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);

        mReadConfig = ReadSetting.getInstance();
        //获取配置
        mNightMode = mReadConfig.isNightMode();
        mImmersive = mReadConfig.isImmersive();
        mReadTheme = mReadConfig.getPageTheme();
        mChapterPosition = getIntent().getIntExtra(EXTRA_CHAPTER_POSITION, 0);
        mReturnToDetail = getIntent().getBooleanExtra(EXTRA_RETURN_BOOK_DETIAL, false);
        mSourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0);
        mSourceBookId = getIntent().getStringExtra(EXTRA_SOURCE_BOOK_ID);
        mSourceName = getIntent().getStringExtra(EXTRA_SOURCE_NAME);
        if (mSourceType == 0) {
            mBookId = mCollBook.get_id();
        } else {
            mBookId = mSourceBookId;
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // mCollBook must already be set by initData, since the toolbar title is read from it.
        toolbar.setTitle(mCollBook.getTitle());//设置当前标题书名
        SystemBarUtils.setTranslucentStatus(this);

    }

    @Override
    protected void initView() {
        super.initView();
        // The page loader is built from the PageView first because the settings dialog and every
        // later listener work through it.
        mSettingManager = SettingManager.getInstance();
        mUserActionManager = SpUtils.getInstance();
        mPageLoader = mPvPage.init(mCollBook);

        // The chapter drawer is locked closed so it cannot be swiped open; it opens only through
        // the category button.
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//关闭所有
        mDlSlide.setFocusableInTouchMode(false);

        mReadSettingDialog = new ReadSettingDialog(this, mPageLoader);//设置菜单
        //初始化目录列表

        initCategoryAdapter();

        mReadTheme = mReadConfig.getPageTheme();
        updateNightModeView();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Battery changes and the per-minute time tick both feed the page header drawn by
        // mPageLoader.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);//1分钟一次
        registerReceiver(mBatteryReceiver, intentFilter);

        // Applies the saved brightness on entry: either system auto brightness or the stored
        // manual value.
        if (mReadConfig.isAutoBrightness()) {
            BrightnessUtils.setAutoBrightness(this);
        } else {
            int progress = mReadConfig.getBrightness();
            BrightnessUtils.setBrightness(this, progress);//亮度给与
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "keep bright");

        // Hiding the bars is posted so it runs after the PageView is attached and laid out.
        mPvPage.post(() -> hideSystemBars());
        applyTopPadding();
        applyBottomMargin();
        mCenAdTitle.setText(mCollBook.getTitle());
        mCenBookAuthorTv.setText(mCollBook.getAuthor());

        // The AdReporter supplies the book id, chapter range and source URL that the self-served
        // ad requests send through the presenter.
        mAdReporter = new AdReporter();
        mAdReporter.init();
        mTtAdManager = AdManagerFactory.getAdManager(this);

        // The bottom ad is requested once here and then again on every chapter change from
        // setListeners.
        if(mSettingManager.isBottomAdEnabled()){
            loadBottomAd();
        }
    }

    /**
     * From API 19 the status bar is translucent (set in initToolbar), so the top menu is padded by
     * the status bar height to keep its content below the bar.
     */
    private void applyTopPadding() {
        if (Build.VERSION.SDK_INT >= 19) {
            this.mAblTopMenu.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }

    }

    /**
     * In immersive mode the navigation bar can cover the bottom menu, so the menu is lifted by the
     * nav bar height; otherwise the margin is reset to 0 so a change of setting in
     * onActivityResult is fully undone.
     */
    private void applyBottomMargin() {
        if (mReadConfig.isImmersive()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            lp.bottomMargin = ScreenUtils.getNavBarHeight();
            mLlBottomMenu.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
            lp.bottomMargin = 0;//改为0
            mLlBottomMenu.setLayoutParams(lp);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only logs the top menu's measured height; no state changes here.
        Log.d(TAG + "", "onWindowFocusChanged: " + mAblTopMenu.getMeasuredHeight());
    }

    /**
     * Shows the day or night label and icon on the toggle, which offers the opposite of the
     * current mode, and then recolours the between-chapter panel to match.
     */
    private void updateNightModeView() {
        if (mNightMode) {
            mTvNightMode.setText(StringUtils.getString(R.string.nb_mode_morning));
            Drawable top = ContextCompat.getDrawable(this, R.drawable.ic_read_menu_morning);
            mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        } else {
            mTvNightMode.setText(StringUtils.getString(R.string.nb_mode_night));
            Drawable top = ContextCompat.getDrawable(this, R.drawable.ic_read_menu_night);
            mTvNightMode.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
        updateReadBackground();
    }

    /**
     * Night mode always uses a black panel; day mode uses the background colour resource of the
     * current page theme, re-read from settings so a theme chosen in the dialog is picked up.
     */
    private void updateReadBackground() {
        mReadTheme = mReadConfig.getPageTheme();
        if (mNightMode) { //如果是夜间模式控制
            mCenAdviewLl.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            mCenAdviewLl.setBackgroundColor(ContextCompat.getColor(this, mReadTheme.getBgColor()));
        }
    }

    //初始化目录适配器
    private void initCategoryAdapter() {
        // Fast scroll helps with long chapter lists; the adapter gets its data later from
        // onChaptersLoaded.
        mCategoryAdapter = new PageAdapter();
        mLvCategory.setAdapter(mCategoryAdapter);
        mLvCategory.setFastScrollEnabled(true);
    }

    /**
     * Called from onStart. Unregistering before registering guarantees a single subscription on
     * all three URIs even if a previous registration survived; any failure is only logged.
     */
    private void registerBrightObserver() {
        try {
            if (mBrightObserver != null) {
                if (!mBrightObserverRegistered) {
                    final ContentResolver cr = getContentResolver();
                    cr.unregisterContentObserver(mBrightObserver);
                    cr.registerContentObserver(BRIGHTNESS_MODE_URI,
                            false, mBrightObserver);
                    cr.registerContentObserver(BRIGHTNESS_URI,
                            false, mBrightObserver);
                    cr.registerContentObserver(BRIGHTNESS_ADJ_URI,
                            false, mBrightObserver);
                    mBrightObserverRegistered = true;
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "register mBrightObserver error! " + t);
        }
    }

    /**
     * Called from onStop; clears the flag so the next onStart registers again.
     */
    private void unregisterBrightObserver() {
        try {
            if (mBrightObserver != null) {
                if (mBrightObserverRegistered) {
                    final ContentResolver cr = getContentResolver();
                    cr.unregisterContentObserver(mBrightObserver);
                    mBrightObserverRegistered = false;
                }
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "unregister BrightnessObserver error! " + t);
        }
    }

    /**
     * Chooses the bottom slot's ad path from the mode stored in mBottomAdMode. Mode 2 asks the
     * presenter for self-served ads, which showAds and showError act on only while this mode stays
     * 2; mode 1 loads a TT banner with its own listener; any other mode loads one NativeAD item
     * reported back to this activity.
     */
    private void loadBottomAd() {
        mBottomAdMode = mSettingManager.getBottomAdMode();
        if (mBottomAdMode == 2) {
            ((ChapterCacheContract.Presenter) mPresenter).downloadChapters(3, 0, mAdReporter.getBookId(),
                    mAdReporter.getStartChapter(), mAdReporter.getEndChapter(), mAdReporter.getSourceUrl());
        } else if (mBottomAdMode == 1) {
            // Mode 1 path: requests a banner at an accepted image size of 1242 by 200 and puts its
            // view into the bottom frame.
            Log.d("1111","width:"+getAdWidth());
            //穿山甲广告
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_BOTTOM_AD_CODE_ID") //广告位id
                    .setImageAcceptedSize(1242, 200)
                    .build();
            //调用loadBannerAd请求广告数据
            mBottomBannerAdNative = mTtAdManager.createAdNative(this);
            // A load error clears the frame and hides the whole bottom ad container.
            mBottomBannerAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String message) {
                    mBottomAdCSJ.removeAllViews();
                    mBottomAdCSJ.setVisibility(View.GONE);
                    mBottomCRl.setVisibility(View.GONE);
                }
                @Override
                public void onBannerAdLoad(TTBannerAd ad) {
                    View bannerView = ad.getBannerView();
                    if (ad == null || bannerView == null) {
                        return;
                    }
                    ad.getDislikeDialog(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            mBottomAdCSJ.removeAllViews();
                            mBottomAdCSJ.setVisibility(View.GONE);
                            mBottomCRl.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(12);


                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity= Gravity.BOTTOM;

                    // The container is shown and the self-served or NativeAD view inside it is
                    // hidden, so only the banner is visible; old children are removed first so
                    // repeated loads on chapter changes never stack banners.
                    mBottomCRl.setVisibility(View.VISIBLE);
                    mBtmAdRl.setVisibility(View.GONE);
                    Log.d("1111","initBottomAD 穿山甲 "+bannerView.getWidth());

                    if(mBottomAdCSJ.getVisibility() == View.GONE){
                        mBottomAdCSJ.setVisibility(View.VISIBLE);
                    }
                    mBottomAdCSJ.removeAllViews();
                    mBottomAdCSJ.addView(bannerView,params);
                    // Choosing a dislike reason removes the banner and hides the bottom container;
                    // it returns on the next successful load.
                    ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            ToastUtils.show("setShowDislikeIcon i:"+i+" s:"+s);
                            mBottomAdCSJ.removeAllViews();
                            mBottomCRl.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.show("setShowDislikeIcon onCancel:");
                        }
                    });
                    ad.getDislikeDialog(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            ToastUtils.show("i:"+i+" s:"+s);
                            mBottomAdCSJ.removeAllViews();
                            mBottomCRl.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.show("onCancel:");
                        }
                    });
                    // Clicks and impressions are sent to analytics with a type tag, under the same
                    // event names the self-served and NativeAD paths use.
                    ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type","穿山甲");
                            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Click",map);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type","穿山甲");
                            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Show",map);
                        }
                    });
                }
            });


        } else {
            // Default path: the activity itself is the NativeAD listener, so the result arrives in
            // onADLoaded, onADError or onNoAD.
            mBottomNativeAd = new NativeAD(this
                    , mSettingManager.getAdAppId()
                    , mSettingManager.getBottomPosId()
                    , this);
            mBottomNativeAd.loadAD(1);

        }
    }

    /**
     * Called on each chapter change when center ads are enabled; it fills the between-chapter
     * panel along one of the same three paths as loadBottomAd, keyed on mCenterAdMode.
     */
    private void loadCenterAd() {
        mCenterAdMode = mSettingManager.getCenterAdMode();
        Log.d("1111","page:random "+mCenterAdMode);
        // The self-served panel is shown before the request so showAds can fill it; showError
        // hides it if the request fails.
        if (mCenterAdMode == 2) {  //自营广告
            mCenterADRl.setVisibility(View.VISIBLE);
            ((ChapterCacheContract.Presenter) mPresenter).downloadChapters(3, 1,
                    mAdReporter.getBookId(), mAdReporter.getStartChapter(),
                    mAdReporter.getEndChapter(), mAdReporter.getSourceUrl());
        } else if (mCenterAdMode == 1) {
            // Mode 1 asks for a banner as wide as getAdWidth() and 1000 high, centred inside the
            // TT container.
            mCenterBannerAdNative = mTtAdManager.createAdNative(this);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_CENTER_AD_CODE_ID") //广告位id
                    .setImageAcceptedSize(getAdWidth(), 1000)
                    .build();

            mCenterBannerAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String message) {
                    mCenterAdCSJ.removeAllViews();
                    mCenterAdCSJ.setVisibility(View.GONE);
                }

                @Override
                public void onBannerAdLoad(TTBannerAd ad) {
                    View bannerView = ad.getBannerView();
                    if (ad == null || bannerView == null) {
                        mCenterAdCSJ.removeAllViews();
                        mCenterAdCSJ.setVisibility(View.GONE);
                        return;
                    }

                    // A loaded banner replaces the self-served panel: that panel is hidden, and
                    // the TT container is shown and cleared before the new view is added.
                    mCenterADRl.setVisibility(View.GONE);
                    mCenterAdCSJ.setVisibility(View.VISIBLE);
                    mCenterAdCSJ.removeAllViews();

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mCenterAdCSJ.addView(bannerView,layoutParams);

                    ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            mCenterAdCSJ.removeAllViews();
                            mCenterAdCSJ.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    Log.d("1111","穿山甲：page:"+bannerView.getWidth());

                    ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type","点击-穿山甲");
                            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Click",map);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type","展示-穿山甲");
                            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Show",map);
                        }
                    });
                }
            });

        } else {
            // Default path shows the self-served panel as the NativeAD host and hides the TT
            // container; onADLoaded fills the panel.
            mCenterADRl.setVisibility(View.VISIBLE);
            mCenterAdCSJ.setVisibility(View.GONE);
            mCenterNativeAd = new NativeAD(this
                    , mSettingManager.getAdAppId()
                    , mSettingManager.getCenterPosId()
                    , this);
            mCenterNativeAd.loadAD(1);
        }
    }

    /**
     * Wires the page loader callbacks, the progress SeekBar, page touches and every menu button;
     * it needs mPageLoader, mReadSettingDialog and the adapter from initView.
     */
    @Override
    protected void setListeners() {
        super.setListeners();
        //设置页面加载监听
        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onChapterChanged(int pos) {
                // On every chapter change the list highlight follows the new chapter, and both ad
                // slots are reloaded or hidden according to the current settings.
                mCategoryAdapter.selectPosition(pos);

                if(mSettingManager.isBottomAdEnabled()){
                    loadBottomAd();
                }else{
                    mBottomCRl.setVisibility(View.GONE);
                }

                if(mSettingManager.isCenterAdEnabled()){
                    loadCenterAd();
                    // The first chapter change only marks the panel as seen. Later ones show the
                    // panel with the title at the new position, e.g. moving to pos 5 shows
                    // mPageChapters.get(5) if the list holds at least 6 entries.
                    if (!mCenterAdShown) {
                        mCenAdviewLl.setVisibility(View.GONE);
                        mCenterAdShown = true;
                    } else {
                        mCenAdviewLl.setVisibility(View.VISIBLE);
                        mCenterADRl.setVisibility(View.VISIBLE);
                        if(mPageChapters != null && mPageChapters.size() > pos){
                            mCenNextChapter.setText(mPageChapters.get(pos).getTitle());
                        }

                    }
                }else{
                    mCenAdviewLl.setVisibility(View.GONE);
                }


            }
            /**
             * 当加载章节目录时
             * @param chapters 章节目录列表
             */
            @Override
            public void onCategoryLoaded(List<ChapterItem> chapters) {
                // Kept so the retry paths in onPreviousChapterNeeded and onNextChapterNeeded can
                // send the same list again; the list is also passed to the presenter here to save
                // the pages.
                mCategoryChapters = chapters;
                ((ChapterCacheContract.Presenter) mPresenter).saveChapterPages(mCollBook.get_id(),chapters,mSourceType,mSourceName);
                // Posted so the selection is applied after the ListView has taken the adapter's
                // data; with an empty list nothing is selected.
                mLvCategory.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLvCategory != null && mLvCategory.getCount() > 0) {
                            mLvCategory.setSelection(mPageLoader.getCurrentChapterPosition());
                        }
                    }
                });
                mTvPageTip.setVisibility(View.GONE);
            }
            /**
             * 当加载章节列表时，转换标题后交给目录适配器
             * @param chapters 章节列表
             */
            @Override
            public void onChaptersLoaded(List<ChapterItem> chapters) {
                // Titles are converted in place before the adapter sees them, so the drawer and
                // the between-chapter panel both show the converted form.
                for (ChapterItem item :chapters) {
                    item.setTitle(StringUtils.convertTitle(item.getTitle(), mPvPage.getContext()));
                }
                mCategoryAdapter.setData(chapters);//category 适配器
                if(chapters!= null){
                    mPageChapters = chapters;
                }

            }

            /*
             * 当页数改变时
             * count =》 当前章节的页数
             */
            @Override
            public void onPageCountChanged(int count) {
                // A chapter of count pages maps to progress 0..count-1, e.g. 10 pages give max 9;
                // a count of 0 is clamped to max 0.
                mSbChapterProgress.setMax(Math.max(0, count - 1));//SeekBar
                mSbChapterProgress.setProgress(0);
                // 如果处于加载中或错误状态，那么就冻结使用
                if(mPageLoader.getStatus() == 1 || mPageLoader.getStatus() == 3) {
                    // Status 1 or 3 disables the bar; any other status enables it.
                    mSbChapterProgress.setEnabled(false);
                } else {
                    mSbChapterProgress.setEnabled(true);
                }
            }

            /*
             * 当页面改变时
             * pos =》 当前页面，从 0 开始
             */
            @Override
            public void onPageProgress(int pos) {
                // 如果处于加载中或错误状态，那么就冻结使用
                if(mPageLoader.getStatus() == 1 || mPageLoader.getStatus() == 3) {
                    mSbChapterProgress.setEnabled(false);
                } else {
                    mSbChapterProgress.setEnabled(true);
                    // Posted so the progress is set after the max from onPageCountChanged has been
                    // applied.
                    mSbChapterProgress.post(() -> mSbChapterProgress.setProgress(pos));
                }
            }

            @Override
            public void onPageStatusChanged(boolean isBrokenPage) {
            }
        });
        //章节进度条拖动改变
        //拖动和单击处理
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last released position for onStopTrackingTouch; onProgressChanged uses its
            // own parameter instead.
            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
                    // Shown one-based against the page count, e.g. progress 4 with max 9 reads
                    // "5/10"; the tip appears only while the bottom menu is open.
                    mTvPageTip.setText((progress + 1) + "/" + (mSbChapterProgress.getMax() + 1));
                    mTvPageTip.setVisibility(View.VISIBLE);
                }
            }

            // 在进行拖动时
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing...
            }

            // 进行停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page loader is asked to move only when the released position differs from
                // its current page, so a tap on the thumb causes no reload.
                progress = mSbChapterProgress.getProgress();
                // 如果处于加载中或错误状态
                if(mPageLoader.getStatus() == 1 || mPageLoader.getStatus() == 3){
                    mSbChapterProgress.setEnabled(false);
                } else {
                    if (progress != mPageLoader.getProgress()) {
                        mPageLoader.skipToPage(progress);
                    }
                }
                mTvPageTip.setVisibility(View.GONE);
            }
        });

        // 页面触摸监听
        mPvPage.setTouchListener(new PageView.TouchListener() {

            // A touch first closes an open menu or the settings dialog; page turning goes ahead
            // only when there was nothing to close.
            @Override
            public boolean onTouchIntercept() {
                return !hideMenuOrDialog();
            }

            //响应中间点击
            @Override
            public void onCenterTap() {
                    // Always hides the system bars when the tap closes the menu.
                    toggleMenu(true);
            }


            @Override
            public void onTouchRelease(){
            }

            // In status 3 (the failed-load state) a swipe past the chapter edge re-sends the saved
            // chapter list through the presenter to retry, but only with a network connection; in
            // any other status it does nothing.
            @Override
            public void onPreviousChapterNeeded() {
                if(mPageLoader.getStatus() == 3) {
                    if(NetworkUtils.isNetworkAvailable()) {
                        ((ChapterCacheContract.Presenter) mPresenter).saveChapterPages(mCollBook.get_id(),mCategoryChapters,mSourceType,mSourceName);
                    } else {
                        ToastUtils.show("网络连接不可用，请先检查网络！");
                    }
                }
            }

            @Override
            public void onNextChapterNeeded() {
                if(mPageLoader.getStatus() == 3) {
                    if(NetworkUtils.isNetworkAvailable()) {
                        ((ChapterCacheContract.Presenter) mPresenter).saveChapterPages(mCollBook.get_id(),mCategoryChapters,mSourceType,mSourceName);
                    } else {
                        ToastUtils.show("网络连接不可用，请先检查网络！");
                    }

                }
            }
        });

        //目录点击跳转章节
        mLvCategory.setOnItemClickListener((parent, itemView, position, id) -> {
            // The list position is used as the chapter index for the jump.
            mDlSlide.closeDrawer(GravityCompat.START);
            mPageLoader.jumpToChapter(position);
        });


        // Before opening the drawer the list scrolls to the current chapter when it has entries,
        // and the menu is toggled away.
        mTvCategory.setOnClickListener(view -> {
            if (mCategoryAdapter.getCount() > 0) {
                mLvCategory.setSelection(mPageLoader.getCurrentChapterPosition());
            }
            toggleMenu(true);
            mDlSlide.openDrawer(GravityCompat.START);
        });

        //设置
        mTvSetting.setOnClickListener(view -> {
            toggleMenu(false);
            mReadSettingDialog.show();
        });

        mTvPreChapter.setOnClickListener(view -> {
            // Once hasPrevChapter returns true, the adapter highlight is re-synced to the loader's
            // current chapter position.
            if (mPageLoader.hasPrevChapter()) {
                mCategoryAdapter.selectPosition(mPageLoader.getCurrentChapterPosition());
            }
        });

        mTvNextChapter.setOnClickListener(view -> {
            // The next-chapter button is refused with a toast while status is 1 or 3; otherwise
            // the highlight is re-synced as for the previous button.
            if(mPageLoader.getStatus() == 1 || mPageLoader.getStatus() == 3) {
                ToastUtils.show("请先等待当前章节加载完成");
            } else {
                if (mPageLoader.hasNextChapter()) {
                    mCategoryAdapter.selectPosition(mPageLoader.getCurrentChapterPosition());
                }
            }
        });

        mTvDownload.setOnClickListener(view -> {
            // A download task is queued only when the book has an id, a title and a non-empty
            // chapter list; otherwise a toast is shown.
            if(mCollBook != null && mCollBook.get_id() != null && mCollBook.getTitle() != null && mCollBook.getBookChapters() != null
                    && mCollBook.getBookChapters().size() != 0) {
                DownloadTaskBean task = new DownloadTaskBean();
                task.setTaskName(mCollBook.getTitle());
                task.setBookId(mCollBook.get_id());
                task.setBookChapters(mCollBook.getBookChapters());
                // The last chapter is the chapter count, e.g. 120 chapters gives 120.
                task.setLastChapter(mCollBook.getBookChapters().size());
                ReportManager.getInstance().addTask(task);//下载请求
                mDownloaded = true;
            } else {
                ToastUtils.show("无法连接到服务器，请稍后再试");
            }
        });

        // Flips the mode, pushes it into the page loader and updates the toggle and the panel
        // colour.
        mTvNightMode.setOnClickListener(view -> {
            if (mNightMode) {
                mNightMode = false;
            } else {
                mNightMode = true;
            }
            mPageLoader.setNightMode(mNightMode);
            updateNightModeView();
        });

        mTvBrief.setOnClickListener(view -> {
            // Came from the detail screen: finishing returns to it. Otherwise a new detail screen
            // is opened for mBookId, flagged so it can return here.
            if (mReturnToDetail) {
                finish();
            } else {
                Intent intent = new Intent(ReadActivity.this, BookDetialActivity.class);
                intent.putExtra("extra_book_id", mBookId);
                intent.putExtra("extra_is_return_read", true);
                startActivity(intent);
            }
        });
        // Hands the book, its collected flag and mBookId to the change-source screen and closes
        // this reader.
        mTvChangeResource.setOnClickListener(view -> {
            BookChangeSourceActivity.start(ReadActivity.this, mCollBook, mIsCollected, mBookId);
            finish();
        });
        //设置对话框隐藏时的监听
        mReadSettingDialog.setOnDismissListener(dialog -> hideSystemBars());
        // Close buttons only hide their slot; the next chapter change can show it again through
        // loadBottomAd or loadCenterAd.
        mBtmAdClose.setOnClickListener(view -> {
            mBottomCRl.setVisibility(View.GONE);
        });

        mCenAdivewCloseIv.setOnClickListener(view -> {
            mCenterADRl.setVisibility(View.GONE);
            mCenterAdCSJ.setVisibility(View.GONE);
        });

        // Continue reading and a tap on the panel both leave the panel; a tap on the panel also
        // toggles the menus.
        mContinueRead.setOnClickListener(view -> {
            mCenAdviewLl.setVisibility(View.GONE);
        });
        mCenAdviewLl.setOnClickListener(view -> {
            toggleMenu(true);
        });
    }

    /**
     * Always hides the system bars, then closes the menus first if they are open, else the
     * settings dialog; returns true when either was closed.
     */
    private boolean hideMenuOrDialog() {//隐藏菜单，还是隐藏Dialog
        boolean flag = true;
        hideSystemBars();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
        } else if (mReadSettingDialog.isShowing()) {
            mReadSettingDialog.dismiss();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * The navigation bar is shown or hidden only in immersive mode, since it is not hidden
     * otherwise.
     */
    private void showSystemBars() {
        SystemBarUtils.showStatusBar(this);
        if (mImmersive) {
            SystemBarUtils.showNavBar(this);
        }
    }

    private void hideSystemBars() {
        SystemBarUtils.hideStatusBar(this);
        if (mImmersive) {
            SystemBarUtils.hideNavBar(this);
        }
    }

    /**
     * initAnimations runs first so the animations exist before first use. The argument matters
     * only when closing: showing the menus always shows the system bars, while closing hides them
     * only if asked, e.g. the settings button passes false so the bars stay while its dialog is
     * open.
     */
    private void toggleMenu(boolean hideStatusBar) { //如果显示，则隐藏，如果隐藏，则显示
        initAnimations();

        // On close the slide-out starts and the views are set GONE at once; the running animation
        // still plays on the gone views.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            //关闭
            mAblTopMenu.startAnimation(mTopOutAnim);
            mLlBottomMenu.startAnimation(mBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);
            if (hideStatusBar) {
                hideSystemBars();
            }
        } else {
            //开启
            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(mTopInAnim);
            mLlBottomMenu.startAnimation(mBottomInAnim);
            showSystemBars();
        }
    }

    /**
     * Loaded once on first use; only the slide-out animations get a fixed 200 ms duration.
     */
    private void initAnimations() {//初始化顶部菜单与底部菜单的动画
        if (mTopInAnim == null) {
            mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
            mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
            mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
            mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
            mTopOutAnim.setDuration(200);
            mBottomOutAnim.setDuration(200);
        }
    }


    /**
     * Local books get no chapter fetch here. For the book's own source and a collected book, the
     * stored chapters are read from CollBookManager; every other remote case goes straight to the
     * presenter through cancelDownload.
     */
    @Override
    protected void loadBookData() {
        super.loadBookData();
        if (!mCollBook.isLocal()) {
            if (mSourceType == 0) {
                if (mIsCollected) {
                    addDisposable(
                            CollBookManager.getInstance()
                                    .getBookChapters(mCollBook.get_id())
                                    .compose(ChapterListConverter::convert).subscribe((bookChapterBeen, throwable) -> {
                                // An empty or unreadable stored chapter list is handed to
                                // cancelDownload in place of the stored chapters.
                                if (bookChapterBeen == null || bookChapterBeen.size() == 0) {
                                    ((ChapterCacheContract.Presenter) mPresenter).cancelDownload(mCollBook.get_id(), mSourceType);
                                    Log.d("1111","1111bookChapterBeen size =0");
                                } else {
                                    // Stored chapters go into the page loader's book and the
                                    // loader refreshes; a book flagged as updated also asks the
                                    // presenter, so the list can be refreshed.
                                    mPageLoader.getCollBook().setBookChapters(bookChapterBeen);
                                    mPageLoader.refreshChapters();
                                    //刷新章节
                                    if (mCollBook.isUpdate() && !mCollBook.isLocal()) {
                                        ((ChapterCacheContract.Presenter) mPresenter).cancelDownload(mCollBook.get_id(), mSourceType);
                                    }
                                    // A non-zero start chapter from the Intent is opened right
                                    // after the refresh.
                                    if (mChapterPosition != 0) { //直接跳入内容
                                        mPageLoader.jumpToChapter(mChapterPosition);
                                    }
                                }
                                // The throwable is handed to LogUtils whether or not the load
                                // failed.
                                LogUtils.e(throwable);
                            })
                    );
                } else {
                    ((ChapterCacheContract.Presenter) mPresenter).cancelDownload(mCollBook.get_id(), mSourceType);
                }
            } else {
                ((ChapterCacheContract.Presenter) mPresenter).cancelDownload(mCollBook.get_id(), mSourceType);
            }
        }
    }

    /*******************************************************************************************************************************/
    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadComplete() {
    }

    /**
     * Presenter callback with a fetched chapter list: both the activity's book and the loader's
     * book get the list, and an updated, collected book is also saved locally. Afterwards the
     * loader is rebuilt from the PageView for mCollBook and opens the current chapter; any
     * exception there is only printed.
     */
    @Override
    public void showChapters(List<BookChapterBean> chapterList) {
        mCollBook.setBookChapters(chapterList);
        mPageLoader.getCollBook().setBookChapters(chapterList);
        mPageLoader.refreshChapters();//刷新章节
        if (mChapterPosition != 0) { //直接跳入内容
            mPageLoader.jumpToChapter(mChapterPosition);
        }
        if (mCollBook.isUpdate() && mIsCollected) {
            CollBookManager.getInstance().saveBookChapters(chapterList);
        }
        mCategoryAdapter.notifyDataSetChanged();
        // From here on mPageLoader refers to the newly built loader, and later calls in this class
        // use it.
        try {
            mPageLoader = mPvPage.init(mCollBook);
            mPageLoader.openCurrentChapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as showChapters, except the existing loader is kept and the chapter list adapter is not
     * notified.
     */
    @Override
    public void showDownloadedChapters(List<BookChapterBean> chapterList) {
        mCollBook.setBookChapters(chapterList);
        mPageLoader.getCollBook().setBookChapters(chapterList);
        mPageLoader.refreshChapters();//刷新章节
        if (mChapterPosition != 0) { //直接跳入内容
            mPageLoader.jumpToChapter(mChapterPosition);
        }
        if (mCollBook.isUpdate() && mIsCollected) {
            CollBookManager.getInstance().saveBookChapters(chapterList);
        }
        try {
            mPageLoader.openCurrentChapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only in status 1: it tries to open the current chapter, and if that throws, it
     * relaunches this activity with the same book and collected flag and no transition, then
     * finishes itself. The relaunch carries no source or chapter-position extras, so those take
     * their defaults.
     */
    @Override
    public void hideLoading() {
        mCategoryAdapter.notifyDataSetChanged();
        if (mPageLoader.getStatus() == 1) {
            try {
                mPageLoader.openCurrentChapter();
            } catch (Exception e) {
                startActivityForResult(new Intent(this, ReadActivity.class)
                        .putExtra(EXTRA_IS_COLLECTED, mIsCollected)
                        .putExtra(EXTRA_COLL_BOOK, mCollBook), REQUEST_CODE);
                //重启阅读器
                overridePendingTransition(0, 0);
                finish();
            }

        }

    }

    /**
     * In status 1 the page loader is told to retry loading.
     */
    @Override
    public void showCompleted() {
        if (mPageLoader.getStatus() == 1) {
            mPageLoader.retryLoad();
        }

    }

    /**
     * Index 0 of the list fills the bottom slot and index 1 the center panel, so the center panel
     * needs at least two items. Each slot is used only when it is enabled and its mode is still 2.
     */
    @Override
    public void showAds(List<ADInfoBean> adInfoList) {

        if (mSettingManager.isBottomAdEnabled() && mBottomAdMode == 2 && adInfoList.size() > 0) {
            mBottomCRl.setVisibility(View.VISIBLE);
            if(mBtmAdRl.getVisibility() == View.GONE){
                mBtmAdRl.setVisibility(View.VISIBLE);
            }
            mBottomAdCSJ.setVisibility(View.GONE);
            // The image is loaded only for a non-empty path; the impression report and analytics
            // event are sent whether or not an image was set.
            if (adInfoList.get(0).getAdImgPath() != null && !"".equals(adInfoList.get(0).getAdImgPath())) {
                Glide.with(this)
                        .load(adInfoList.get(0).getAdImgPath())
                        .centerCrop()
                        .into(mBtmIv);
            }
            mAdReporter.report(adInfoList.get(0).getShowReport());
            HashMap<String, String> map = new HashMap<>();
            map.put("type","洛米");
            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Show",map);
            if (adInfoList.get(0).getAdBrief() != null && !adInfoList.get(0).getAdBrief().equals("")) {
                mBtmAdTitle.setText(adInfoList.get(0).getAdBrief());
            } else {
                mBtmAdTitle.setText("推荐");
            }
            // Clicks fire the analytics event. Ad type 1 opens the download URL in ADWebActivity;
            // any other type registers download tracking and sends the start report with
            // "{dev_time}" replaced by epoch seconds, e.g. 1234567890123 ms gives "1234567890".
            // The click report is sent in both cases.
            mBtmAdRl.setOnClickListener(view -> {
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("type","洛米");
                MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Click",map2);
                if (adInfoList.get(0).getAdType() == 1) {
                    ADWebActivity.start(this, adInfoList.get(0).getDownloadUrl());
                } else {
                    mAdReporter.reportDownload(adInfoList.get(0).getAdAppName(), adInfoList.get(0).getDownloadUrl(),
                            adInfoList.get(0).getDownloadEndReport(), adInfoList.get(0).getAppInstallReport());
                    String s = adInfoList.get(0).getDownloadStartReport().replace("{dev_time}",
                            System.currentTimeMillis() / 1000 + "");
                    mAdReporter.report(s);

                }
                mAdReporter.report(adInfoList.get(0).getClickReport());
            });

        } else {
            // Any other case hides the whole bottom container, including when the bottom mode is
            // not 2 or the list is empty.
            mBottomCRl.setVisibility(View.GONE);
            mBtmAdRl.setVisibility(View.GONE);
        }

        // Unlike the bottom slot there is no else branch, so an unmet condition leaves the center
        // panel as it was.
        if (mSettingManager.isCenterAdEnabled() && mCenterAdMode == 2 && adInfoList.size() >= 2) {
            Glide.with(this)
                    .load(adInfoList.get(1).getAdImgPath())
                    .centerCrop()
                    .into(mCenAdIv);
            mCenterADRl.setVisibility(View.VISIBLE);
            mAdReporter.report(adInfoList.get(1).getShowReport());
            HashMap<String, String> map = new HashMap<>();
            map.put("type","洛米");
            MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Show",map);
            mCenAdivewCloseIv.setVisibility(View.VISIBLE);
            mCenterADRl.setOnClickListener(view -> {
                //执行跳转并上报
                HashMap<String, String> mapclick = new HashMap<>();
                mapclick.put("type","洛米");
                MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Click",mapclick);
                if(adInfoList.get(1).getAdType() == 1){
                    ADWebActivity.start(this,adInfoList.get(1).getDownloadUrl());
                }else{
                    mAdReporter.reportDownload(adInfoList.get(1).getAdAppName(),adInfoList.get(1).getDownloadUrl(),
                            adInfoList.get(1).getDownloadEndReport(),adInfoList.get(1).getAppInstallReport());
                    String s = adInfoList.get(1).getDownloadStartReport().replace("{dev_time}",
                            System.currentTimeMillis()/1000+"");
                    mAdReporter.report(s);
                }
                mAdReporter.report(adInfoList.get(1).getClickReport());
            });
        }
    }

    /**
     * A failed self-served request hides only the slots currently in mode 2, so a TT or NativeAD
     * slot is left alone.
     */
    @Override
    public void showError() {
        if (mSettingManager.isBottomAdEnabled() && mBottomAdMode == 2) {
            mBtmAdRl.setVisibility(View.GONE);
            mBottomCRl.setVisibility(View.GONE);
        }
        if (mSettingManager.isCenterAdEnabled() && mCenterAdMode == 2) {
            mCenterADRl.setVisibility(View.GONE);
        }
    }


    /****************************************************************************************************/

    @Override
    public void onBackPressed() {
        // Back closes the first open layer: the menus (not in immersive mode; there an open menu
        // lets Back fall through to leaving), then the settings dialog, then the chapter drawer.
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            if (!mReadConfig.isImmersive() ) {
                // 非全屏下才能隐藏，否则显示
                toggleMenu(true);
                return;
            }
        } else if (mReadSettingDialog.isShowing()) {
            mReadSettingDialog.dismiss();
            return;
        } else if (mDlSlide.isDrawerOpen(GravityCompat.START)) {
            mDlSlide.closeDrawer(GravityCompat.START);
            return;
        }

        //未加入书架时提示加入书架
        if(mCollBook.getBookChapters()==null){
            // Leaves with no prompt when the book has no chapter list, is local, is already
            // collected, has an empty list or uses another source; otherwise the user is asked to
            // add the book to the shelf.
            finishReading();
        }else if (mCollBook.isLocal() || mIsCollected || mCollBook.getBookChapters().isEmpty() || mSourceType != 0) {
            finishReading();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("加入书架")
                    .setMessage("喜欢本书就加入书架吧")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Confirming marks the book collected, stamps the last-read time in the
                        // given pattern and saves it, so finishReading saves progress instead of
                        // deleting the book.
                        mIsCollected = true;
                        // 设置阅读时间
                        mCollBook.setLastRead(StringUtils.formatTime(
                                System.currentTimeMillis(),
                                "yyyy-MM-dd'T'HH:mm:ss"));
                        // 加入书架
                        CollBookManager.getInstance().saveCollBook(mCollBook);
                        // 退出界面
                        finishReading();
                    }).setNegativeButton("取消", (dialog, which) ->
                            finishReading()
                    ).create();
            alertDialog.show();
            // Button colours are set after show() because AlertDialog creates its buttons only
            // when it is shown.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Settles the book before leaving: a collected book on source 0 saves its progress, and an
     * uncollected one is removed. The result Intent tells the caller about downloads and
     * collection, and super.onBackPressed is called so the prompt in onBackPressed does not run
     * again.
     */
    private void finishReading() {
        if (mIsCollected) {
            if (mSourceType == 0) {  //存储本地阅读进度
                mPageLoader.saveReadProgress();
            }
        } else {
            removeBook(mCollBook);
        }
        Intent result = new Intent();
        result.putExtra("result_is_download", mDownloaded);
        result.putExtra("result_is_collected", mIsCollected);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }

    /**
     * The book id is used as a file path and that file is deleted if it exists; the record is then
     * removed from CollBookManager by object and by id.
     */
    private void removeBook(CollBookBean remooldBook) {
        File bookFile = new File(remooldBook.get_id());
        if (bookFile.exists()) {
            bookFile.delete();
        }
        CollBookManager.getInstance().removeBook(remooldBook);
        CollBookManager.getInstance().deleteBookById(remooldBook.get_id());
    }

    /***************************************生命周期*********************************************************************/


    @Override
    protected void onStart() {
        // Paired with onStop: the brightness observer is registered and the read start time is
        // stored in seconds.
        super.onStart();
        //注册亮度监听
        registerBrightObserver();
        // 记录开始阅读时间
        this.mUserActionManager.putLong("_start_user_read", System.currentTimeMillis() / 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Acquired only when keep-screen-on is set; onPause checks the same setting to release it.
        if (mReadConfig.isKeepScreenOn()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to a stopped reader toggles the menus, e.g. a hidden menu is shown.
        toggleMenu(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every pause saves progress for a collected book on source 0, or removes an uncollected
        // book, the same as finishReading.
        if (mReadConfig.isKeepScreenOn()) {
            mWakeLock.release();
        }
        // 退出的时候保存一下
        if (mIsCollected) {
            if (mSourceType == 0) {
                mPageLoader.saveReadProgress();
            }
        } else {
            removeBook(mCollBook);
        }
    }

    @Override
    protected void onStop() {
        // The time since onStart is added to the running total in seconds, e.g. a start of 1000
        // and a stop at 1300 add 300; a task with id 6 is then queued with ReportManager.
        super.onStop();
        //取消屏幕亮度注册
        unregisterBrightObserver();

        long start_run = mUserActionManager.getLong("_start_user_read", 0L);
        long now_run = System.currentTimeMillis() / 1000L;
        long run_time = now_run - start_run;
        long run_total = mUserActionManager.getLong("_end_user_read", 0L);
        run_total += run_time;
        mUserActionManager.putLong("_end_user_read", run_total);
        TaskJumpBean task = new TaskJumpBean();
        task.setId(6);
        ReportManager.getInstance().addTask(task);
    }

    @Override
    protected void onDestroy() {
        // Releases the broadcast receiver from initView and the page loader; mPageLoader is null
        // afterwards.
        super.onDestroy();
        unregisterReceiver(mBatteryReceiver);  //取消广播接收器注册
        mPageLoader.release();
        mPageLoader = null;
    }

    /***************************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 音量按键
        boolean volumeKeyTurn = mReadConfig.isVolumeKeyPageTurn();
        // When volume-key page turning is on, the page loader's turn result is returned directly
        // for both volume keys; otherwise the key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyTurn) {
                    return mPageLoader.turnPageUp();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeyTurn) {
                    return mPageLoader.turnPageDown();
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The status bar is hidden on every result. For REQUEST_CODE the immersive setting is
        // re-read: the bottom margin is reapplied only if it changed, and the nav bar is hidden or
        // restored to match.
        super.onActivityResult(requestCode, resultCode, data);
        SystemBarUtils.hideStatusBar(this);

        if (requestCode == REQUEST_CODE) {
            // 重新设置全屏
            boolean imm = mReadConfig.isImmersive();
            if (mImmersive != imm) {
                mImmersive = imm;
                applyBottomMargin();
            }
            if (mImmersive) {
                SystemBarUtils.hideNavBar(this);
            } else {
                SystemBarUtils.restoreNavBar(this);
            }
        }
    }

    /**
     * Activity-level TT banner callback; the loads in this class pass their own anonymous
     * listeners, so this only logs.
     */
    @Override
    public void onError(int i, String s) {
        Log.d("1111","阅读器："+i+" "+s);

    }


    @Override//BannerAdListener
    public void onBannerAdLoad(TTBannerAd ttBannerAd) {
    }

    /**
     * Shared result callback for both NativeAD loads, so one result can fill the bottom slot and
     * the center panel when both are in mode 0 with their NativeAD created. The first item's image
     * and text are shown, and its exposure is reported on the host view.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> adData) {
        // Bottom slot needs enabled, mode 0 and an existing NativeAD; an empty list hides it, and
        // a disabled slot is hidden whatever the mode.
        if (mSettingManager.isBottomAdEnabled() && mBottomAdMode == 0 && mBottomNativeAd != null) {
            if (adData.size() > 0) {
                mBottomCRl.setVisibility(View.VISIBLE);
                mBtmAdRl.setVisibility(View.VISIBLE);
                mBottomNativeAdRef = adData.get(0);
                Glide.with(ReadActivity.this)
                        .load(adData.get(0).getImgUrl())
                        .into(mBtmIv);
                mBtmAdTitle.setText(adData.get(0).getDesc());

                Log.d("1111", "read:bottom:gdt");
                mBottomNativeAdRef.onExposured(mBtmAdRl);
                HashMap<String, String> map = new HashMap<>();
                map.put("type","广点通");
                MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Show",map);
                mBtmAdRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("type","广点通");
                        MobclickAgent.onEvent(SupperApplication.getContext(),"ad_banner_Click",map);
                        // Click handling is passed to the ad object held in the field when the
                        // click happens.
                        mBottomNativeAdRef.onClicked(v);
                    }
                });
            } else {
                mBottomCRl.setVisibility(View.GONE);
                mBtmAdRl.setVisibility(View.GONE);
            }
        } else if (!mSettingManager.isBottomAdEnabled()) {
            mBottomCRl.setVisibility(View.GONE);
            mBtmAdRl.setVisibility(View.GONE);
        }

        // Center panel is filled from the same first item; the click listener is set even when the
        // list was empty and the panel is hidden.
        if (mSettingManager.isCenterAdEnabled() && mCenterAdMode == 0 && mCenterNativeAd != null) {
            if (adData != null && adData.size() > 0) {
                mCenterNativeAdRef = adData.get(0);
                Log.d("1111", "read:page:gdt广点通");
                mCenterADRl.setVisibility(View.VISIBLE);
                Glide.with(ReadActivity.this)
                        .load(adData.get(0).getImgUrl())
                        .into(mCenAdIv);
                mCenAdivewCloseIv.setVisibility(View.VISIBLE);
                mCenterNativeAdRef.onExposured(mCenterADRl);
                HashMap<String, String> map = new HashMap<>();
                map.put("type","展示-广点通");
                MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Show",map);
            } else {
                mCenterADRl.setVisibility(View.GONE);
            }
            mCenterADRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type","点击-广点通");
                    MobclickAgent.onEvent(SupperApplication.getContext(),"ad_page_Click",map);
                    mCenterNativeAdRef.onClicked(v);
                }
            });
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef ref) {
    }

    /**
     * A NativeAD error hides the slots in mode 0 and leaves TT or self-served slots alone.
     */
    @Override
    public void onADError(NativeADDataRef ref, AdError error) {
        Log.d("1111", "开屏：" + error.getErrorMsg()+" "+error.getErrorCode());
        if (mSettingManager.isBottomAdEnabled() && mBottomAdMode == 0) {
            mBtmAdRl.setVisibility(View.GONE);
            mBottomCRl.setVisibility(View.GONE);
        }
        if (mSettingManager.isCenterAdEnabled() && mCenterAdMode == 0) {
            mCenterADRl.setVisibility(View.GONE);
        }
    }

    @Override  //没填充回调
    public void onNoAD(AdError error) {
        // A no-fill result hides only the inner bottom view and the center panel for mode-0 slots;
        // the outer bottom container keeps its visibility.
        if (mSettingManager.isBottomAdEnabled() && mBottomAdMode == 0 && mBtmAdRl != null) {
            mBtmAdRl.setVisibility(View.GONE);
        }
        if (mSettingManager.isCenterAdEnabled() && mCenterAdMode == 0 && mCenterADRl != null) {
            mCenterADRl.setVisibility(View.GONE);
        }
    }

}
