package com.pelverix.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import channel.ChannelManager;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReadRecordDao2;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.task.ReaderTaskHelper;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.SharePreTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 阅读窗口(新版本专用)
 */
public class BookReadingActivityNew extends R2cActivity implements  View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener,ReaderCallback,ChapterProvider,LegacyReaderCallback {

    private static final String APP_TAG="SXYJ_IREADER_CITY";

    private  final String defaultTitle="购买本书";

    public static final String START_CHAPTER_ID_INDEX_KEY="start_chapter_id_index";

    /**
     * Shared by every instance and guarded by listenerLock. There is no duplicate check, so
     * registering the same callback twice stores it twice. Entries stay until clearListeners runs.
     */
    private static List<ReaderCallback> listeners=new ArrayList<ReaderCallback>();

    private static final Object listenerLock=new Object();

    private final AtomicLong buyStatus=new AtomicLong(0L);

    public static final Location location=new Location(BookReadingActivityNew.class.getName());

    private static volatile ReaderStyle readerStyle =null;

    View bottomMenuDir;

    View progressChapterPre;

    View bottomBar;

    TextView chapterTitleText;

    TextView progressPercentText;

    View hintView;

    SeekBar progressSeekBar;

    SeekBar nightProgressSeekBar;

    View hintPanel;


    private volatile PageInfo displayedPage = null;

    private long autoTurnDelay=120000L;

    private ReadRecord pausedRecord = null;

    BatteryView batteryView;

    TextView clockText;

    TextView globalProgressView;

    ImageView buyButton3;

    static final int REQUEST_CODE=34;

    View popupMaskView;

    ImageView nightIcon;

    @Inject
    ReadRecordDao bookDao;

    @Inject
    ReadRecordDao2 bookDb;

    @Inject
    PageInfoPositionRecordDao pageRecordDao;

    private BatteryReceiver batteryReceiver = null;

    private int bottomMargin = 0;

    private boolean loadingInProgress=false;

    ViewGroup shareLayout;

    ImageView logoImage;

    ImageView coverImage;

    SharePreTextView sharePreview;

    TextView shareTitle;
    Bitmap shareBitmap;

    private  int awardUserTotal=0;

    private static List<ChapterInfo> chapterList=null;

    ScrollView scrollView;

    TextView shareChapter;

    View anchorView;

    SeekBar portraitSeekBar;

    SeekBar landscapeSeekBar;

    RadioGroup themeGroup;
    
    private static int lastChapterIndex2=-100;

    private static String lastBookId="";

    View brightnessPanel;

    View bottomBar2;

    RadioButton styleRadio1;

    RadioButton styleRadio2;

    RadioButton styleRadio3;

    RadioButton styleRadio4;

    ImageView speedUpImage;

    ImageView speedDownImage;

    ImageView playPauseImage;

    TextView speakerName1;
    TextView speakerName2;
    TextView speakerName3;

    TextView commentBadge;

    RadioGroup fontSizeGroup;

    RadioGroup colorGroup;

    View coverView;

    View shadowView;

    View closeButton;

    View topBar;

    private final static String ACTION_NORMAL="ACTION_NORMAL_DEFAULT";
    private final static String ACTION_OPEN_IN="ACTION_OPEN_IN";

    private volatile SimpleReaderView readerView;

    /**
     * Static, so the status is shared across instances. onCreate and each new book intent reset
     * it.
     */
    private static volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    View chapterPanel;

    private Animator rotateOpenAnimator;

    private Animator rotateCloseAnimator;

    private static HashMap<String,String> buyHistory = null;

    ProgressBar loadingBar;

    ProgressBar chapterBar;

    ImageView coverImage2;

    ImageView backImage;


    SelectionView selectionView;

    ViewGroup menuContainer;
    ViewGroup bottomContainer;
    TextView titleText;
    TextView pageText;
    SeekBar brightnessSeekBar;
    SeekBar fontSizeSeekBar;
    GridView chapterGrid;
    FontThemeAdapter themeAdapter;
    TextView moreSetting;
    ViewGroup bottomContainer2;

    View arrowView;
    View bottomMenuYunyin;
    View bottomMenuComments;
    View bottomMenuNight;
    View bottomMenuOptions;
    View bottomMenuTopLeft;

    TextView titleText2;


    private volatile Book book=null;

    SearchResultAdapter searchAdapter = null;

    private volatile boolean loading = false;

    private volatile int ttsActive=0;


    boolean fullScreen=false;

    private AtomicBoolean ttsActive2 = new AtomicBoolean(false);

    private  MyTouchListener touchListener = new ReaderTouchListener();

    /**
     * Handler message codes: 10 to 13 for page turn, show menu, hide menu and speak done, 110 to
     * 112 for load, save and refresh, and 114 for errors. 113 is unused.
     */
    private final int msgTurnPage = 10;
    private final int msgShowMenu = msgTurnPage + 1;
    private final int msgHideMenu = msgShowMenu + 1;
    private final int msgSpeakDone = msgHideMenu + 1;
    private final int msgLoadPage = 110;
    private final int msgSaveRecord = msgLoadPage + 1;
    private final int msgRefresh = msgSaveRecord + 1;
    private final int msgError = 114;

    private final AtomicInteger lastSpeakState = new AtomicInteger(-1);

    private final AtomicLong lastTime = new AtomicLong();

    private volatile int speakProgress = 0;

    private final AtomicLong lastOpenTime = new AtomicLong();

    private final int speakDelay = 120;


    int currentTab=0;

    private boolean clockRunning = false;

    private volatile int activeState = 0;

    /**
     * Negative error codes: -2 for network failures, -3 for data failures.
     */
    private final int errorCodeNet = -2;
    private final int errorCodeData = -3;

    private volatile int lastChapterIndex = -1;


    private volatile TTSHelper ttsHelper = null;

    private TtsListener ttsListener = null;


    private volatile PageInfo nextPageInfo = null;

    private volatile List<OnLineChapterInfo> onlineChapterList=null;

    ScheduledExecutorService scheduler = null;

    ScheduledFuture scheduledTask = null;

    private volatile AtomicLong elapsedSeconds = new AtomicLong(0);


    SparseArray<TextView> speakerViews=new SparseArray<TextView>();

    private volatile String bookKey = null;

    private volatile boolean pendingRefresh = false;

    private String commentBookKey=null;

    private final AtomicBoolean ttsStopping = new AtomicBoolean(false);

    String pendingText = null;

    private Bitmap cachedBitmap = null;

    /**
     * Static nested class holding only a weak reference, so a running synthesizer does not keep a
     * finished activity reachable.
     */
    private static class TtsListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;

        public TtsListener(BookReadingActivityNew bran) {
            this.activityRef = new WeakReference<BookReadingActivityNew>(bran);
        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // A stop that was asked for through ttsStopping ends here. The flag is cleared, and
            // the helper is stopped, destroyed and dropped. Any other completion, with or without
            // an error, goes to onTtsError.
            if (activityRef.get() != null && activityRef.get().ttsStopping.get()) {
                activityRef.get().ttsStopping.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stopSpeaking();
                    activityRef.get().ttsHelper.destroy();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                // activityRef.get() may return null once the activity is collected, so onTtsError
                // can receive a null activity as well as a null error.
                BookReadingActivityNew.onTtsError(error, activityRef.get());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

    /**
     * Inner class, so the receiver keeps a reference to this activity while it is registered.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The level is read from the battery-changed extras and passed straight to the
                // battery view.
                int level = intent.getExtras().getInt("level");
                BookReadingActivityNew.this.batteryView.setPower(level);
            }
        }
    }


    public static void registerListener(ReaderCallback listener){
        if(listener!=null){
            synchronized (listenerLock){
                listeners.add(listener);
            }
        }
    }

    public static void clearListeners(){
        synchronized (listenerLock){
            listeners.clear();
        }
    }

    /**
     * Returns the earliest registered callback, or null while the list is empty.
     */
    public static  ReaderCallback getFirstListener(){
        synchronized (listenerLock){
            return listeners.size() == 0 ? null : listeners.get(0);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        topBar=findViewById(R.id.layout_reader_share_bottom_layout);

        chapterPanel=findViewById(R.id.act_book_reading_progress_loading);
        loadingBar=(ProgressBar)findViewById(R.id.act_book_reading_progress_layout_child_pro);

        chapterBar=(ProgressBar)findViewById(R.id.act_book_reading_progress_layout_child_pro_night);


        this.readerView = (SimpleReaderView) findViewById(R.id.act_book_reading_layout);

        coverImage2=(ImageView)findViewById(R.id.act_read_sel_start_iv);

        backImage=(ImageView)findViewById(R.id.act_read_sel_end_iv);

        selectionView=(SelectionView)findViewById(R.id.act_read_sel_canvas_sv);

        menuContainer = (ViewGroup) findViewById(R.id.layout_reader_style_content_group);

        bottomContainer = (ViewGroup) findViewById(R.id.layout_reader_style_root);

        titleText=(TextView)findViewById(R.id.layout_reader_style_font_size_reduce);

        pageText=(TextView)findViewById(R.id.layout_reader_style_font_size_plus);

        brightnessSeekBar = (SeekBar) findViewById(R.id.layout_reader_style_seekbar_day);

        fontSizeSeekBar = (SeekBar) findViewById(R.id.layout_reader_style_seekbar_night);

        chapterGrid=(GridView)findViewById(R.id.layout_reader_style_font_theme_lv);

        moreSetting=(TextView)findViewById(R.id.layout_reader_style_more_setting);

        bottomContainer2 =(ViewGroup)findViewById(R.id.layout_reader_bottom_menu_root);

        bottomMenuDir=findViewById(R.id.layout_reader_bottom_menu_dir);

        arrowView=findViewById(R.id.layout_reader_bottom_menu_more_iv);

        bottomMenuOptions=findViewById(R.id.layout_reader_bottom_menu_options);

        bottomMenuYunyin=findViewById(R.id.layout_reader_bottom_menu_yunyin);

        bottomMenuComments=findViewById(R.id.layout_reader_bottom_menu_comments);

        bottomMenuNight=findViewById(R.id.layout_reader_bottom_menu_night);

        bottomMenuTopLeft=findViewById(R.id.layout_reader_bottom_menu_top_left_layout);

        titleText2=(TextView)findViewById(R.id.layout_reader_bottom_menu_title);

        progressChapterPre = findViewById(R.id.layout_reader_progress_chapter_pre);

        bottomBar = findViewById(R.id.layout_reader_progress_chapter_next);

        chapterTitleText = (TextView) findViewById(R.id.layout_reader_progress_chapter_title);

        progressPercentText = (TextView) findViewById(R.id.layout_reader_progress_show_index);

        hintView = findViewById(R.id.layout_reader_progress_chapter_layout);

        progressSeekBar = (SeekBar) findViewById(R.id.layout_reader_progress_seekbar_day);

        nightProgressSeekBar = (SeekBar) findViewById(R.id.layout_reader_progress_seekbar_night);

        hintPanel = findViewById(R.id.layout_reader_yuyin_menu_root);

        //初始化电池图标
        this.batteryView = (BatteryView) this.findViewById(R.id.act_book_reading_battery_tv);

        //初始化时间
        this.clockText = (TextView) this.findViewById(R.id.act_book_reading_cur_time_tv);

        globalProgressView = (TextView) this.findViewById(R.id.act_book_reading_grobal_progress_tv);

        buyButton3 =(ImageView)findViewById(R.id.layout_reader_bottom_menu_buy);

        popupMaskView=this.findViewById(R.id.act_book_reading_top_panel);

        nightIcon=(ImageView)findViewById(R.id.layout_reader_bottom_menu_night_iv);

        anchorView=this.findViewById(R.id.layout_reader_bottom_menu_top_layout);

        portraitSeekBar=(SeekBar)findViewById(R.id.layout_reader_yuyin_seek_bar_day);

        landscapeSeekBar=(SeekBar)findViewById(R.id.layout_reader_yuyin_seek_bar_night);

        themeGroup=(RadioGroup)findViewById(R.id.layout_reader_yuyin_timer_radio_group);

        brightnessPanel=findViewById(R.id.layout_reader_yuyin_speaker_more);

        bottomBar2=findViewById(R.id.layout_reader_yuyin_exit);

        styleRadio1=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_15);

        styleRadio2=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_30);

        styleRadio3=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_60);

        styleRadio4=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_90);

        speedUpImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_next);

        speedDownImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_pre);

        playPauseImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_play_or_pause);

        speakerName1=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_1);

        speakerName2=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_2);

        speakerName3=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_3);

        commentBadge=(TextView)findViewById(R.id.layout_reader_bottom_menu_comments_count);
        
        fontSizeGroup=(RadioGroup)findViewById(R.id.layout_reader_share_ban_shi_radio_group);

        colorGroup=(RadioGroup)findViewById(R.id.layout_reader_share_bg_radio_group);

        coverView=findViewById(R.id.layout_reader_share_btn);

        shadowView=findViewById(R.id.layout_reader_share_root_layout);

        closeButton=findViewById(R.id.layout_reader_share_top_close_iv);

        scrollView=(ScrollView)findViewById(R.id.layout_reader_share_top_scroll_view);

    }

    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /**
     * A null argument is ignored, so once a style is set this setter never clears it. The style is
     * static and shared by all instances.
     */
    public static void setReaderStyle(ReaderStyle readerStyle) {
        if (readerStyle != null)
            BookReadingActivityNew.readerStyle = readerStyle;
    }

    /**
     * 创建一个全新的Intent
     */
    public static Intent newIntent(Context context,Book book){

        Intent intent=null;

        // Without a context the application context is used. Starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if(context!=null){
            intent=new Intent(context,BookReadingActivityNew.class);
        }else{
            intent=new Intent(SupperApplication.getInstance(),BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setAction(ACTION_NORMAL);

        Bundle bundle = new Bundle();

        bundle.putSerializable("book", book);

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * 创建外部Intent
     */
    public static Intent newOpenInIntent(Context context,Book book){
        // Unlike newIntent, this has no fallback for a null context.
        Intent intent=new Intent(context,BookReadingActivityNew.class);

        intent.setAction(ACTION_OPEN_IN);

        Bundle bundle = new Bundle();

        bundle.putSerializable("book", book);

        intent.putExtras(bundle);

        return intent;

    }


    @Override
    protected int getContentView() {
        return R.layout.act_book_reading;
    }

    @Override
    protected void applyStatusBarColor() {
        // Tinting is applied only where supported. Night mode uses the dark color resource, and
        // day mode uses black.
        if (AnalyticsUtil.isStatusBarTintSupported()) {
            boolean nightMode = this.isNightMode();
            int color = nightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK;
            AnalyticsUtil.setStatusBarColor(this.getWindow(), color);
        }
    }

    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MyAppWidgetProviderNew.handleIntent(getIntent());

        this.fullScreen=isFullScreen(this);

        resetBookDbStatus();

        loadRechargeData();

        ReaderTaskHelper.prepare();

        this.updateBackground();

        readerView.setSelectView(coverImage2,backImage,selectionView);

        readerView.setOnTextSelectedListener(this);

        this.readerView.setUserActionListener(this,this);

        this.bottomContainer.setOnClickListener(this);

        this.titleText.setOnClickListener(this);

        this.pageText.setOnClickListener(this);

        this.moreSetting.setOnClickListener(this);

        this.menuContainer.setOnClickListener(this);

        float luminance = UserUtil.getReaderMaskAlpha();

        // 遮罩透明度换算为进度条位置
        int defaultProgress = (int) ((0.5f - luminance) / 0.005f);

        this.popupMaskView.setAlpha(luminance);

        // Worked numbers for the mask-to-progress formula: alpha 0.5 gives 0, 0.25 gives about 50,
        // and 0 gives about 100. The int cast truncates, so a float result just under a whole
        // number drops by one. Alpha above 0.5 gives a negative value, which SeekBar clamps to 0.
        // Both seek bars start from the same value.
        this.brightnessSeekBar.setProgress(defaultProgress);

        this.brightnessSeekBar.setOnSeekBarChangeListener(this);

        this.fontSizeSeekBar.setProgress(defaultProgress);

        this.fontSizeSeekBar.setOnSeekBarChangeListener(this);

        this.bottomContainer2.setOnClickListener(this);

        this.bottomMenuDir.setOnClickListener(this);

        this.bottomMenuNight.setOnClickListener(this);

        this.bottomMenuOptions.setOnClickListener(this);

        this.bottomMenuYunyin.setOnClickListener(this);

        this.bottomMenuComments.setOnClickListener(this);

        this.bottomMenuTopLeft.setOnClickListener(this);

        this.progressChapterPre.setOnClickListener(this);

        bottomBar.setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(this);

        nightProgressSeekBar.setOnSeekBarChangeListener(this);

        hintPanel.setOnClickListener(this);

        this.portraitSeekBar.setOnSeekBarChangeListener(this);

        this.landscapeSeekBar.setOnSeekBarChangeListener(this);

        this.bindSpeakerViews();

        this.themeGroup.setOnCheckedChangeListener(this);

        this.bottomBar2.setOnClickListener(this);
        this.arrowView.setOnClickListener(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.batteryReceiver = new BatteryReceiver();
        this.registerReceiver(batteryReceiver, filter);
        // HIDE_NAVIGATION is available from API 14, and the LAYOUT_STABLE and LAYOUT_* flags from
        // API 16. IMMERSIVE needs API 19, so it is added only there.
        if (Build.VERSION.SDK_INT >= 16) {
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= 19) {
                flag |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            this.readerView.setSystemUiVisibility(flag);
        } else if (Build.VERSION.SDK_INT >= 14) {
            this.readerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        this.buyButton3.setOnClickListener(this);

        // Each created activity adds itself to the static listener list.
        registerListener(this);

        int defaultProgress2=UserUtil.getSpeakSpeed();

        this.portraitSeekBar.setProgress(defaultProgress2);

        this.landscapeSeekBar.setProgress(defaultProgress2);

        this.topBar.setOnClickListener(this);

        try{
            // Below API 19 there is no immersive mode, so the navigation bar returns on touch.
            // Visibility 0 means the system bars have become visible again. A delayed message is
            // sent and the bottom menu is toggled.
            if(Build.VERSION.SDK_INT<19&&isFullScreen(this)){
                this.setImmersiveStatusBar();
                getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                            if (visibility == 0) {
                                sendEmptyMessageDelayed(-1, 600L);
                                toggleBottomMenu();
                            }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        ChannelManager.getInstance().apply(getGlobalView());

        this.nightIcon.setSelected(this.isNightMode());

        Intent intent =this.getIntent();

        String action=intent.getAction();

        // The book is loaded only for the two actions built by newIntent and newOpenInIntent,
        // compared ignoring case. Any other action leaves book null.
        if (ACTION_NORMAL.equalsIgnoreCase(action) || ACTION_OPEN_IN.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();

            // A missing extras bundle shows an error dialog, and the activity finishes when it
            // closes.
            if (bundle != null) {
                loadRechargeData();
                this.book = (Book) bundle.getSerializable("book");
                checkBookShelfState();
            } else {
                SupperActivity.showNoticeDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle data) {
                        BookReadingActivityNew.this.finish();
                    }
                }, null);
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // System UI flags may be cleared while the activity is away, so full-screen mode reapplies
        // them on every start.
        if(this.fullScreen){
            this.setImmersiveStatusBar();
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        try{
            int flag=0;
            // Below API 16 the flag stays 0, so this call clears any hidden-bar flags instead of
            // setting them. setSystemUiVisibility itself needs API 11.
            if (Build.VERSION.SDK_INT >=19) {
                flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }else if(Build.VERSION.SDK_INT>=16){
                flag=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT>= 11) {
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleUnionPayResult(Intent intent) {
        String action = intent.getAction();
        // Reuses this instance for a newly delivered book. Status and recharge data are reset, and
        // the view is switched to a new book before the book field is replaced.
        if (ACTION_NORMAL.equalsIgnoreCase(action)
                || ACTION_OPEN_IN.equalsIgnoreCase(action)) {
            this.resetBookDbStatus();
            this.loadRechargeData();
            if (this.readerView != null) {
                this.readerView.changeToNewBook();
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                book = (Book) bundle.getSerializable("book");
                this.checkBookShelfState();
            } else {
                SupperActivity.showNoticeDialog(this, "错误提示", "参数异常，Book对象为空", "关闭", new ProxyOnDismissListener.DialogCloseCallBack() {
                    @Override
                    public void onDismiss(Context context, Bundle data) {
                        BookReadingActivityNew.this.finish();
                    }
                }, null);
            }
        }else{
            // Unknown actions are otherwise ignored, with a toast only in debug builds.
            if (AppContast.isDebugModel()) {
                ToastUtil.show(this, "参数异常,Action=" + action);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleUnionPayResult(intent);
    }


    private void updateBookState(ReadRecord rd) {
        // Concatenating with "" turns a null title into the text "null" instead of throwing. Trim
        // runs before CR and LF are removed, so "Part1\nPart2" becomes "Part1Part2". The cleaned
        // title is then written back to the book.
        String title = ("" + book.getBookTitle()).trim().replace("\r", "").replace("\n", "");
        this.titleText2.setText(title);
        book.setBookTitle(title);
        // Buy button rules. Online books hide it when notBatchBuy is true. Otherwise it is shown,
        // with the download icon for a score of 0 or less or for a VIP book while the user has VIP
        // free time, and the buy icon in every other case.
        if (book.getBookType() == Book.BookType.ONLINE) {
            // 免费或限免
            if (book.notBatchBuy()) {
                setBuyButtonVisible2(false, "book.hasFree()||book.hasDiscount()");
            } else {
                setBuyButtonVisible2(true,"ABCD");
                VipInfo vipInfo=UserUtil.getVipInfo();
                if (book.getBookScore() <= 0f) {
                    this.buyButton3.setImageResource(R.drawable.ic_book_read_download);
                } else if(book.isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0L){
                    if(book.isNeedBuyAll()){
                        buyButton3.setImageResource(R.drawable.ic_book_read_download);
                    }else{
                        this.buyButton3.setImageResource(R.drawable.ic_book_read_download);
                    }
                }else if(book.isNeedBuyAll()){
                    this.buyButton3.setImageResource(R.drawable.ic_book_read_buy);
                }else{
                    this.buyButton3.setImageResource(R.drawable.ic_book_read_buy);
                }
            }
            this.loadBuyHistory();
        }else if(book.getBookType() == Book.BookType.EPUB && book.getBookScore() > 0f){
            VipInfo vipInfo=UserUtil.getVipInfo();
            if(book.isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0L){
                this.setBuyButtonVisible2(false,"vipUser read vipBook");
            }else{
                checkIsBuyed(book.getBookID());
            }
        } else if (book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0f) {// 本地免费书籍
            setBuyButtonVisible2(false,"book.getBookScore() == 0");
        }
        // The comments menu entry is shown only for download books.
        if (this.book.isDownloadBook()) {
            this.bottomMenuComments.setVisibility(View.VISIBLE);
        } else {
            this.bottomMenuComments.setVisibility(View.GONE);
        }
        // 外部导入的书籍
        if(this.book!=null&&this.book.isImportedBook()){
            setBuyButtonVisible2(false,"book.isImportedBook2()");
        }
        // The book is opened from the record first, and only then is reading aloud paused.
        openBookWithRecord(rd, true);
        this.pauseTts();// 朗读状态要停下来
    }


}
