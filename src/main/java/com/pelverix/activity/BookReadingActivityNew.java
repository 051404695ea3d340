/*
 * Runs the book reading screen. It takes a Book from the launching intent, checks the local shelf,
 * refreshes online chapters when needed, and opens the book through a background MarketInitializer
 * whose ReaderHelper is handed to the page view. The activity is the view's callback, so page
 * loads, chapter loads, menu taps and text actions come back here to update titles, progress,
 * reading time and comment counts. Speech reads a page's paragraph queue, and each finished
 * utterance moves on to the next paragraph or page. Chapter, batch and whole-book purchases share
 * static caches (chapter list, bought chapters, style, shelf status) that outlive one reader
 * instance.
 */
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
import com.pelverix.util.ChannelManager;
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
import android.os.Handler;
import android.os.Message;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.FontTheme;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadBookShelfTask;
import com.pelverix.task.LoadChapterListTask;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.task.online.LoadOnlineChaptersTask;
import com.pelverix.util.ReglexUtil;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import org.apache.http.conn.ConnectTimeoutException;
import android.provider.Settings;
import com.core.sdk.utils.StringUtil;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Bookmark;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.task.MarketInitializer;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.AppCleanupUtil;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.holder.FontThemeState;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.BookClub;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.util.ScreenBrightnessUtil;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.task.AddBookMarkTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.util.AnimationUtil;
import java.util.Map;
import android.accounts.Account;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.event.NetWorkEvent;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.OnlineBookStatusTask;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.api.BookApi;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import android.accounts.OperationCanceledException;
import android.animation.ObjectAnimator;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.ShelfStore;
import com.pelverix.task.AddToShelfTask;
import android.app.Activity;
import com.pelverix.task.CheckBuyedTask;
import com.pelverix.task.CheckVipTask;
import com.pelverix.util.PathUtil;
import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import com.google.zxing.WriterException;
import com.pelverix.task.CommentCountTask;
import com.pelverix.util.ImageLoader;
import com.lg.qrcode.sample.CaptureActivity;
import com.pelverix.util.UrlUtil;
import java.io.Serializable;
import java.lang.reflect.Field;
import com.iflytek.cloud.InitListener;
import com.pelverix.util.ViewCaptureUtil;
import com.pelverix.net.ServerHost;

/**
 * 阅读窗口(新版本专用)
 *
 * Reading screen. It acts as its own reader, chapter-provider and legacy-reader callback, so the
 * reader view and the loading tasks call back into this activity.
 */
public class BookReadingActivityNew extends R2cActivity implements  View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener , SeekBar.OnSeekBarChangeListener,ReaderCallback,ChapterProvider,LegacyReaderCallback {

    private static final String APP_TAG="SXYJ_IREADER_CITY";

    private  final String defaultTitle="购买本书";

    /**
     * onActivityResult reads the chapter bought on the purchase screen (request 12) under this
     * same key, using the literal string. When the extra is missing the chapter defaults to 0.
     */
    public static final String START_CHAPTER_ID_INDEX_KEY="start_chapter_id_index";

    /**
     * Shared by every instance and guarded by listenerLock. There is no duplicate check, so
     * registering the same callback twice stores it twice. A reader removes itself in onDestroy;
     * clearListeners empties the list.
     */
    private static List<ReaderCallback> listeners=new ArrayList<ReaderCallback>();

    /**
     * Monitor for every access to listeners. registerListener, clearListeners, getFirstListener
     * and onDestroy all synchronize on it, because the list is static and an ArrayList is not
     * thread-safe on its own.
     */
    private static final Object listenerLock=new Object();

    /**
     * Becomes 1 when processException meets an EpubNeedBuyException and opens the whole-book buy
     * dialog. A later tap on buyDialogView drops it back to 0 and, when the current page has no
     * lines, reopens the book from its start. Otherwise it stays 0.
     */
    private final AtomicLong buyStatus=new AtomicLong(0L);

    public static final Location location=new Location(BookReadingActivityNew.class.getName());

    /**
     * Shared by all reader instances and volatile because background tasks and the UI thread both
     * read it. setReaderStyle only ever stores non-null values, and onDestroy sets it to null.
     * Code that can run before the first helper is applied or after destroy has to allow for null:
     * onResume, saveSetting and onKeyDown check it.
     */
    private static volatile ReaderStyle readerStyle =null;

    View bottomMenuDir;

    View progressChapterPre;

    View nextChapterView;

    TextView chapterTitleText;

    TextView progressPercentText;

    View hintView;

    SeekBar progressSeekBar;

    SeekBar nightProgressSeekBar;

    View ttsMenuLayout;


    /**
     * Page that was on screen when gotoBuyChapter last ran. The next call compares against it to
     * decide whether to skip the purchase screen. It is set back to null once the purchase screen
     * has been started, and onDestroy recycles its bitmap.
     */
    private volatile PageInfo displayedPage = null;

    /**
     * Idle delay in milliseconds. onResume recomputes it from the style's screen-off minutes
     * clamped to 2..10 (120000 to 600000 ms), and uses 120000 when there is no style.
     * scheduleIdleMessage caps it at 120000 again.
     */
    private long autoTurnDelay=120000L;

    /**
     * Copy of the current page's read record, taken in onPause. onResume compares it with
     * nextPageInfo to tell whether speech in the background reached a different page while the
     * screen was away.
     */
    private ReadRecord pausedRecord = null;

    BatteryView batteryView;

    TextView clockText;

    TextView globalProgressView;

    ImageView buyButton3;

    static final int REQUEST_CODE=34;

    View popupMaskView;

    ImageView nightIcon;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    ReadRecordDao2 readerStyleDao;

    @Inject
    PageInfoPositionRecordDao pageRecordDao;

    /**
     * Registered in onCreate for ACTION_BATTERY_CHANGED and unregistered in onDestroy. That
     * broadcast is sticky, so registering delivers the current level at once.
     */
    private BatteryReceiver batteryReceiver = null;

    /**
     * Status-bar height, read lazily in onResume when still 0. While the bottom menu shows,
     * toggleBottomMenu uses it as the menu's top margin. When the menu hides, the margin goes back
     * to 0.
     */
    private int bottomMargin = 0;

    /**
     * Guard for openBookWithRecord. While one MarketInitializer is running, further open requests
     * are dropped rather than queued. The task's onFinally clears it.
     */
    private boolean loadingInProgress=false;

    ViewGroup shareLayout;

    ImageView logoImage;

    ImageView coverImage;

    SharePreTextView sharePreview;

    TextView shareTitle;
    Bitmap shareBitmap;

    /**
     * Award user total from the AwardInfo of the last valid open. It is passed with every comment
     * count to the helper's setCommentCount.
     */
    private  int awardUserTotal=0;

    /**
     * Static cache of the current book's chapters. Most index lookups in this class (titles,
     * progress, openChapter, buyChapters) go through it, so it must match the book held by
     * readerView. prepareBook drops it when the book id differs from lastBookId. applyReaderHelper
     * replaces it with the helper's own list.
     */
    private static List<ChapterInfo> chapterList=null;

    ScrollView scrollView;

    TextView shareChapter;

    View anchorView;

    SeekBar ttsSpeedSeekBar;

    SeekBar nightTtsSpeedSeekBar;

    RadioGroup ttsTimerGroup;
    
    /**
     * Only gotoBuyChapter sets it to 12. onActivityResult resets it through resetBuyRequestState
     * on most results. A VIP result with RESULT_OK, and a search result whose SearchResult is
     * missing, return before that reset.
     */
    private int lastChapterIndex2=-100;

    /**
     * Id of the book whose helper was last applied; applyReaderHelper sets it. It is empty at
     * start and after release. prepareBook and cacheChapterList compare against it, ignoring case.
     */
    private static String lastBookId="";

    View speakerMoreView;

    View ttsExitView;

    RadioButton timer15Radio;

    RadioButton timer30Radio;

    RadioButton timer60Radio;

    RadioButton timer90Radio;

    ImageView ttsNextChapterImage;

    ImageView ttsPrevChapterImage;

    ImageView playPauseImage;

    TextView speakerName1;
    TextView speakerName2;
    TextView speakerName3;

    TextView commentBadge;

    RadioGroup shareTemplateGroup;

    RadioGroup colorGroup;

    View shareButton;

    View shadowView;

    View closeButton;

    View shareBottomLayout;

    /**
     * The two actions built by newIntent and newOpenInIntent. onCreate and onNewIntent load a book
     * only for these, ignoring case. A reader started with ACTION_OPEN_IN also starts MainActivity
     * on destroy when that is not alive.
     */
    private final static String ACTION_NORMAL="ACTION_NORMAL_DEFAULT";
    private final static String ACTION_OPEN_IN="ACTION_OPEN_IN";

    /**
     * The view that lays out and draws pages. It holds the ReaderHelper installed by
     * applyReaderHelper; getHelper() stays null until the first open succeeds, which is why so
     * many handlers check it before acting.
     */
    private volatile SimpleReaderView readerView;

    /**
     * Shelf state of the current online book. It is unknow until OnlineBookStatusTask or
     * SearchResultHandler reports, and exists after a successful AddToShelfTask or resetTopViews.
     * exitReading offers to add the book only when it is unexists.
     */
    private static volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    View chapterPanel;

    /**
     * Both arrow animators are created on first use and then reused. rotateArrowOpen turns the
     * arrow from 0 to 90 degrees and rotateArrowClose back again, each in 200 ms.
     */
    private Animator rotateOpenAnimator;

    private Animator rotateCloseAnimator;

    /**
     * Static set of bought chapter ids, held as map keys; the values carry nothing (markPurchased
     * stores an empty string). getBuyHistory creates it lazily, and loadRechargeData empties it
     * and drops it.
     */
    private static HashMap<String,String> buyHistory = null;

    ProgressBar loadingBar;

    ProgressBar nightLoadingBar;

    ImageView selectionStartHandle;

    ImageView selectionEndHandle;


    SelectionView selectionView;

    ViewGroup menuContainer;
    ViewGroup bottomContainer;
    TextView fontSizeDecreaseView;
    TextView fontSizeIncreaseView;
    SeekBar dayBrightnessBar;
    SeekBar nightBrightnessBar;
    GridView fontThemeGrid;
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


    /**
     * The book being read. It is replaced from the intent extras in onCreate and onNewIntent, by
     * the initializer's result when a valid open finishes, and by setBookInfo before the
     * whole-book sheet is filled.
     */
    private volatile Book book=null;

    SearchResultAdapter searchAdapter = null;

    private volatile boolean loading = false;

    /**
     * True while the reader is in speech mode. startSpeaking and the speech panel's chapter
     * buttons set it; releaseTts and exitSpeakMode clear it. After each reload, openBookWithRecord
     * restarts speech when it is set.
     */
    private AtomicBoolean ttsActive = new AtomicBoolean(false);


    boolean fullScreen=false;

    private AtomicBoolean ttsActive2 = new AtomicBoolean(false);

    /**
     * applyReaderHelper installs it on readerView, but only when the view has no touch listener
     * yet, so reopening a book keeps the same listener.
     */
    private  MyTouchListener touchListener = new ReaderTouchListener();

    private final int msgTurnPage = 10;
    private final int msgShowMenu = msgTurnPage + 1;
    private final int msgHideMenu = msgShowMenu + 1;
    private final int msgSpeakDone = msgHideMenu + 1;
    private final int msgLoadPage = 110;
    private final int msgSaveRecord = msgLoadPage + 1;
    private final int msgRefresh = msgSaveRecord + 1;
    private final int msgError = 114;

    /**
     * Holds the chapter percentage dragged on the progress bar (0..99) between onProgressChanged
     * and onStopTrackingTouch, or -1 when no drag is pending. updateProgress shows a pending value
     * once and then sets it back to -1.
     */
    private final AtomicInteger lastSpeakState = new AtomicInteger(-1);

    /**
     * Running total that updateReadTime adds to. Each step is capped at 120 and the total is never
     * read back in this class.
     */
    private final AtomicLong lastTime = new AtomicLong();

    /**
     * Seconds of reading collected by updateReadTime and not yet written to the read log. It is
     * reset to 0 after each write.
     */
    private volatile int speakProgress = 0;

    /**
     * Wall-clock time in ms of the last reading-time checkpoint. It is 0 until a book is first
     * opened, so neither updateReadTime nor onResume counts anything before then. It is also the
     * monitor that updateReadTime synchronizes on.
     */
    private final AtomicLong lastOpenTime = new AtomicLong();

    private final int speakDelay = 120;


    /**
     * Only 0 is ever tested. When it is 0, toggleBottomMenu shows the chapter percent and fades in
     * the progress hint as the menu opens.
     */
    int currentTab=0;

    /**
     * True between onResume and onPause. It keeps the clock message loop in executeMessage
     * running. In onTtsError it chooses between a visible page turn (foreground) and a silent page
     * load (background).
     */
    private boolean clockRunning = false;

    /**
     * Count of pages that speech loaded in the background since the last onResume, which resets it
     * to 0. Only the first such page marks the read position on the helper.
     */
    private volatile int activeState = 0;

    private final int errorCodeNet = -2;
    private final int errorCodeData = -3;

    /**
     * Chapter shown at the last updateProgress, or -1 before any; it is only logged and compared
     * there.
     */
    private volatile int lastChapterIndex = -1;


	// tts 用
    private volatile TTSHelper ttsHelper = null;

    /**
     * Created once per activity and reused for every TTSHelper that initTts builds. It holds the
     * activity through a weak reference.
     */
    private TtsListener ttsListener = null;


    /**
     * Page that speech loaded while the reader was in the background. onResume shows it when its
     * record differs from pausedRecord, and then sets it to null.
     */
    private volatile PageInfo nextPageInfo = null;

    /**
     * Chapters that OnlineBookStatusTask reports as still to be downloaded.
     * downloadPendingChapters sends one download event for each of them.
     */
    private volatile List<OnLineChapterInfo> onlineChapterList=null;

    /**
     * Single-thread executor for the speech sleep timer. ensureTimerExecutor creates it on demand;
     * stopTimer with reset shuts it down and sets it to null.
     */
    ScheduledExecutorService scheduler = null;

    /**
     * Future of the running CountdownTask. stopTimer cancels it, interrupting the task when it is
     * in the middle of running.
     */
    ScheduledFuture scheduledTask = null;

    /**
     * Seconds counted by CountdownTask while speech plays. stopTimer sets it back to 0.
     */
    private volatile AtomicLong elapsedSeconds = new AtomicLong(0);


    /**
     * Maps each speaker label's view id to its TextView; bindSpeakerViews fills it. SparseArray
     * keeps its keys sorted, so valueAt(0..2) in loadSpeakers follows view-id order, not the order
     * in which the views were put.
     */
    SparseArray<TextView> speakerViews=new SparseArray<TextView>();

    /**
     * Name of the speaker chosen for speech. onSaveInstanceState keeps it across recreation, and
     * exitSpeakMode clears it. When it is empty, loadSpeakers falls back to the engine's default
     * speaker.
     */
    private volatile String bookKey = null;

    private volatile boolean pendingRefresh = false;

    private String commentBookKey=null;

    /**
     * Set just before the end-of-book notice is spoken. When that utterance completes, TtsListener
     * finds it set, clears it and tears the engine down instead of moving on to another paragraph.
     */
    private final AtomicBoolean ttsStopping = new AtomicBoolean(false);

    String pendingText = null;

    private Bitmap cachedBitmap = null;

    /**
     * Speech callback given to every TTSHelper. Only onCompleted acts: it either finishes the
     * end-of-book teardown or hands over to onTtsError, which speaks the next queued paragraph or
     * moves to the next page. The weak reference lets a finished activity be collected while the
     * engine still holds the listener.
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

        /**
         * Called after each utterance. A null error means the utterance ended normally, and
         * onTtsError then starts the next paragraph; a non-null error becomes a toast.
         */
        @Override
        public void onCompleted(SpeechError error) {
            if (activityRef.get() != null && activityRef.get().ttsStopping.get()) {
                activityRef.get().ttsStopping.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stop();
                    activityRef.get().ttsHelper.destroy();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                // onTtsError returns at once for a null or destroyed activity, so a cleared weak
                // reference needs no check here.
                BookReadingActivityNew.onTtsError(error, activityRef.get());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

    /**
     * Inner rather than static so it can reach batteryView.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The level extra is passed on unchanged; the broadcast's scale extra is not read.
                int level = intent.getExtras().getInt("level");
                BookReadingActivityNew.this.batteryView.setPower(level);
            }
        }
    }


    /**
     * A null listener is ignored. onCreate registers every new reader at the end, so
     * getFirstListener returns the oldest reader still registered.
     */
    public static void registerListener(ReaderCallback listener){
        if(listener!=null){
            synchronized (listenerLock){
                listeners.add(listener);
            }
        }
    }

    /**
     * Drops every registered reader at once; release calls it.
     */
    public static void clearListeners(){
        synchronized (listenerLock){
            listeners.clear();
        }
    }

    /**
     * Returns null when no reader is registered.
     */
    public static  ReaderCallback getFirstListener(){
        synchronized (listenerLock){
            return listeners.size() == 0 ? null : listeners.get(0);
        }
    }

    /**
     * Binds the layout's views to fields. onCreate uses them right after super.onCreate, so they
     * must be bound by then.
     */
    @Override
    protected void initView() {
        super.initView();

        shareBottomLayout=findViewById(R.id.layout_reader_share_bottom_layout);

        chapterPanel=findViewById(R.id.act_book_reading_progress_loading);
        loadingBar=(ProgressBar)findViewById(R.id.act_book_reading_progress_layout_child_pro);

        nightLoadingBar=(ProgressBar)findViewById(R.id.act_book_reading_progress_layout_child_pro_night);


        this.readerView = (SimpleReaderView) findViewById(R.id.act_book_reading_layout);
        // backgroundView and readerView are one object: updateBackground paints theme and night
        // colors through backgroundView, directly behind the text.
        backgroundView = readerView;

        selectionStartHandle=(ImageView)findViewById(R.id.act_read_sel_start_iv);

        selectionEndHandle=(ImageView)findViewById(R.id.act_read_sel_end_iv);

        selectionView=(SelectionView)findViewById(R.id.act_read_sel_canvas_sv);

        menuContainer = (ViewGroup) findViewById(R.id.layout_reader_style_content_group);

        bottomContainer = (ViewGroup) findViewById(R.id.layout_reader_style_root);

        fontSizeDecreaseView=(TextView)findViewById(R.id.layout_reader_style_font_size_reduce);

        fontSizeIncreaseView=(TextView)findViewById(R.id.layout_reader_style_font_size_plus);

        dayBrightnessBar = (SeekBar) findViewById(R.id.layout_reader_style_seekbar_day);

        nightBrightnessBar = (SeekBar) findViewById(R.id.layout_reader_style_seekbar_night);

        fontThemeGrid=(GridView)findViewById(R.id.layout_reader_style_font_theme_lv);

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

        nextChapterView = findViewById(R.id.layout_reader_progress_chapter_next);

        chapterTitleText = (TextView) findViewById(R.id.layout_reader_progress_chapter_title);

        progressPercentText = (TextView) findViewById(R.id.layout_reader_progress_show_index);

        hintView = findViewById(R.id.layout_reader_progress_chapter_layout);

        progressSeekBar = (SeekBar) findViewById(R.id.layout_reader_progress_seekbar_day);

        nightProgressSeekBar = (SeekBar) findViewById(R.id.layout_reader_progress_seekbar_night);

        ttsMenuLayout = findViewById(R.id.layout_reader_yuyin_menu_root);

        //初始化电池图标
        this.batteryView = (BatteryView) this.findViewById(R.id.act_book_reading_battery_tv);

        //初始化时间
        this.clockText = (TextView) this.findViewById(R.id.act_book_reading_cur_time_tv);

        globalProgressView = (TextView) this.findViewById(R.id.act_book_reading_grobal_progress_tv);

        buyButton3 =(ImageView)findViewById(R.id.layout_reader_bottom_menu_buy);

        popupMaskView=this.findViewById(R.id.act_book_reading_top_panel);

        nightIcon=(ImageView)findViewById(R.id.layout_reader_bottom_menu_night_iv);

        anchorView=this.findViewById(R.id.layout_reader_bottom_menu_top_layout);

        ttsSpeedSeekBar=(SeekBar)findViewById(R.id.layout_reader_yuyin_seek_bar_day);

        nightTtsSpeedSeekBar=(SeekBar)findViewById(R.id.layout_reader_yuyin_seek_bar_night);

        ttsTimerGroup=(RadioGroup)findViewById(R.id.layout_reader_yuyin_timer_radio_group);

        speakerMoreView=findViewById(R.id.layout_reader_yuyin_speaker_more);

        ttsExitView=findViewById(R.id.layout_reader_yuyin_exit);

        timer15Radio=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_15);

        timer30Radio=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_30);

        timer60Radio=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_60);

        timer90Radio=(RadioButton)findViewById(R.id.layout_reader_yuyin_time_90);

        ttsNextChapterImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_next);

        ttsPrevChapterImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_pre);

        playPauseImage=(ImageView)findViewById(R.id.layout_reader_yuyin_page_play_or_pause);

        speakerName1=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_1);

        speakerName2=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_2);

        speakerName3=(TextView)findViewById(R.id.layout_reader_yuyin_speaker_3);

        commentBadge=(TextView)findViewById(R.id.layout_reader_bottom_menu_comments_count);
        
        shareTemplateGroup=(RadioGroup)findViewById(R.id.layout_reader_share_ban_shi_radio_group);

        colorGroup=(RadioGroup)findViewById(R.id.layout_reader_share_bg_radio_group);

        shareButton=findViewById(R.id.layout_reader_share_btn);

        shadowView=findViewById(R.id.layout_reader_share_root_layout);

        closeButton=findViewById(R.id.layout_reader_share_top_close_iv);

        scrollView=(ScrollView)findViewById(R.id.layout_reader_share_top_scroll_view);

    }

    /**
     * Null before the first helper has been applied and after onDestroy.
     */
    public static ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /**
     * A null style is ignored, so a task that returns no style cannot wipe the current one; only
     * onDestroy sets the field to null.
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

        // Without a context the application instance is used. Starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if(context!=null){
            intent=new Intent(context,BookReadingActivityNew.class);
        }else{
            intent=new Intent(SupperApplication.getInstance(),BookReadingActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // ACTION_NORMAL is one of the two actions onCreate accepts; with any other action the
        // reader loads no book.
        intent.setAction(ACTION_NORMAL);

        Bundle bundle = new Bundle();

        // The Book travels as a Serializable under the key "book", and onCreate and onNewIntent
        // read it back under that key.
        bundle.putSerializable("book", book);

        intent.putExtras(bundle);

        return intent;
    }

    /**
     * 创建外部Intent
     */
    public static Intent newOpenInIntent(Context context,Book book){
        Intent intent=new Intent(context,BookReadingActivityNew.class);

        // ACTION_OPEN_IN makes onDestroy start MainActivity when it is not alive.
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

    /**
     * Night mode uses the col_101418 color resource and day mode plain black. When status-bar
     * tinting is not supported nothing changes.
     */
    @Override
    protected void applyStatusBarColor() {
        if (AnalyticsUtil.isStatusBarTintSupported()) {
            boolean nightMode = this.isNightMode();
            int color = nightMode ? getResources().getColor(R.color.col_101418) : Color.BLACK;
            AnalyticsUtil.setStatusBarColor(this.getWindow(), color);
        }
    }

    /**
     * Reads the static night flag of ReaderStyle, so the answer does not depend on readerStyle
     * being non-null.
     */
    private boolean isNightMode() {
        return ReaderStyle.isNightMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MyAppWidgetProviderNew.handleIntent(getIntent());

        // Remembered so that onStart re-applies immersive flags whenever the window was opened
        // full screen.
        this.fullScreen=isFullScreen(this);

        // Shelf status and the static bought-chapter cache belong to whichever book was read
        // before, so both are reset before the new book loads.
        resetBookDbStatus();

        loadRechargeData();

        ReaderTaskHelper.prepare();

        this.updateBackground();

        // The selection handles and canvas go to the view before the listeners are set, so text
        // selection works from the first page onward.
        readerView.setSelectView(selectionStartHandle,selectionEndHandle,selectionView);

        readerView.setOnTextSelectedListener(this);

        this.readerView.setUserActionListener(this,this);

        this.bottomContainer.setOnClickListener(this);

        this.fontSizeDecreaseView.setOnClickListener(this);

        this.fontSizeIncreaseView.setOnClickListener(this);

        this.moreSetting.setOnClickListener(this);

        this.menuContainer.setOnClickListener(this);

        // The saved mask alpha sets the darkness, and the brightness bar position is derived from
        // it as (0.5 - alpha) / 0.005. Alpha 0.5 gives 0, alpha 0.25 gives 50 and alpha 0 gives
        // 100. onProgressChanged applies the inverse, alpha = 0.5 - progress * 0.005.
        float luminance = UserUtil.getReaderMaskAlpha();

        // 遮罩透明度换算为进度条位置
        int defaultProgress = (int) ((0.5f - luminance) / 0.005f);

        this.popupMaskView.setAlpha(luminance);

        // The day and night brightness bars start at the same position, and onProgressChanged
        // keeps them in step afterwards.
        this.dayBrightnessBar.setProgress(defaultProgress);

        this.dayBrightnessBar.setOnSeekBarChangeListener(this);

        this.nightBrightnessBar.setProgress(defaultProgress);

        this.nightBrightnessBar.setOnSeekBarChangeListener(this);

        this.bottomContainer2.setOnClickListener(this);

        this.bottomMenuDir.setOnClickListener(this);

        this.bottomMenuNight.setOnClickListener(this);

        this.bottomMenuOptions.setOnClickListener(this);

        this.bottomMenuYunyin.setOnClickListener(this);

        this.bottomMenuComments.setOnClickListener(this);

        this.bottomMenuTopLeft.setOnClickListener(this);

        this.progressChapterPre.setOnClickListener(this);

        nextChapterView.setOnClickListener(this);

        progressSeekBar.setOnSeekBarChangeListener(this);

        nightProgressSeekBar.setOnSeekBarChangeListener(this);

        ttsMenuLayout.setOnClickListener(this);

        this.ttsSpeedSeekBar.setOnSeekBarChangeListener(this);

        this.nightTtsSpeedSeekBar.setOnSeekBarChangeListener(this);

        this.bindSpeakerViews();

        this.ttsTimerGroup.setOnCheckedChangeListener(this);

        this.ttsExitView.setOnClickListener(this);
        this.arrowView.setOnClickListener(this);

        // The battery-changed broadcast is sticky, so registering delivers the current level at
        // once and the icon is filled before the first real change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        this.batteryReceiver = new BatteryReceiver();
        this.registerReceiver(batteryReceiver, filter);
        // API 16 and later hides the navigation bar and lays out behind the system bars. API 19
        // adds IMMERSIVE, so a swipe shows the bars without clearing the flags. API 14 and 15 can
        // only hide navigation.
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

        // The reader joins the static listener list here; onDestroy removes it again.
        registerListener(this);

        // Saved speech speed. The day and night speed bars both start at it.
        int defaultProgress2=UserUtil.getSpeakSpeed();

        this.ttsSpeedSeekBar.setProgress(defaultProgress2);

        this.nightTtsSpeedSeekBar.setProgress(defaultProgress2);

        this.shareBottomLayout.setOnClickListener(this);

        try{
            // Before API 19 there is no immersive mode. When the bars come back (visibility 0),
            // message -1 re-applies the flags after 600 ms and the bottom menu is toggled.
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

        // Only these two actions carry a book. With any other action the activity stays empty and
        // shows nothing.
        if (ACTION_NORMAL.equalsIgnoreCase(action) || ACTION_OPEN_IN.equalsIgnoreCase(action)) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                loadRechargeData();
                this.book = (Book) bundle.getSerializable("book");
                // Decides from the shelf state whether online chapters are refreshed before the
                // book opens; every branch ends in updateBookState.
                checkBookShelfState();
            } else {
                // Without extras there is no book to read, so dismissing the notice closes the
                // reader.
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
        // Re-applies the immersive flags each time the activity becomes visible, when the window
        // was opened full screen.
        if(this.fullScreen){
            this.setImmersiveStatusBar();
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        try{
            int flag=0;
            // API 19 and later gets the full immersive set, API 16..18 only hidden navigation.
            // Below 16 the flag stays 0, and on API 11..15 that 0 clears any flags set earlier.
            if (Build.VERSION.SDK_INT >=19) {
                flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }else if(Build.VERSION.SDK_INT>=16){
                flag=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            // setSystemUiVisibility exists from API 11, so older devices skip the call.
            if (Build.VERSION.SDK_INT>= 11) {
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a new intent that reaches a running reader. The previous book's shelf status and
     * bought-chapter cache are reset, the view is told a new book is coming, and the book is then
     * read from the extras as in onCreate. Unknown actions only give a toast, and only in debug
     * builds.
     */
    private void handleUnionPayResult(Intent intent) {
        String action = intent.getAction();
        if (ACTION_NORMAL.equalsIgnoreCase(action)
                || ACTION_OPEN_IN.equalsIgnoreCase(action)) {
            this.resetBookDbStatus();
            this.loadRechargeData();
            if (this.readerView != null) {
                // Runs before the book field changes, so the view drops its old book first.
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
        // Line breaks are removed so the title bar stays on one line, and the cleaned title is
        // written back into the book.
        String title = ("" + book.getBookTitle()).trim().replace("\r", "").replace("\n", "");
        this.titleText2.setText(title);
        book.setBookTitle(title);
        // Online books: a book that is free or discounted (notBatchBuy) hides the button.
        // Otherwise it shows, with the download icon for a zero-price book or for a VIP book read
        // by a VIP with free time left, and the buy icon for the rest.
        if (book.getBookType() == Book.BookType.ONLINE) {
            // 免费或限免
            if (book.notBatchBuy()) {
                setBuyButtonVisible(false, "book.hasFree()||book.hasDiscount()");
            } else {
                setBuyButtonVisible(true,"ABCD");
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
            // Fetches bought chapter ids for the online book, but only while the cache is empty.
            // For a whole-book book that has any bought chapter, the button is then hidden.
            this.loadBuyHistory();
        }else if(book.getBookType() == Book.BookType.EPUB && book.getBookScore() > 0f){
            VipInfo vipInfo=UserUtil.getVipInfo();
            if(book.isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0L){
                this.setBuyButtonVisible(false,"vipUser read vipBook");
            }else{
                checkIsBuyed(book.getBookID());
            }
        } else if (book.getBookType() != Book.BookType.ONLINE && book.getBookScore() == 0f) {// 本地免费书籍
            setBuyButtonVisible(false,"book.getBookScore() == 0");
        }
        // The comments entry shows only for downloaded books; loadChapterComments additionally
        // hides its badge for books that are not online.
        if (this.book.isDownloadBook()) {
            this.bottomMenuComments.setVisibility(View.VISIBLE);
        } else {
            this.bottomMenuComments.setVisibility(View.GONE);
        }
        // 外部导入的书籍
        if(this.book!=null&&this.book.isImportedBook()){
            // An imported book never gets the buy button, whatever the branches above decided.
            setBuyButtonVisible(false,"book.isImportedBook2()");
        }
        // forceOpenAd is true only on this first-open path; reopens from processException and
        // purchases pass false.
        openBookWithRecord(rd, true);
        this.pauseTts();// 朗读状态要停下来
    }


	View menuPanel;

	View settingPanel;

	RadioButton optionFirstButton;

	RadioButton optionSecondButton;

	RadioButton optionThirdButton;

	RadioButton optionFourthButton;

	View toolPanel;

	View rootLayout;

	View backgroundView;

	ProgressBar progressBar;

	ImageView menuImage;

	TextView progressText;

	GridView themeGrid;

	View loadingView;

	/**
	 * Text the user chose to share, set by onShareClick. showShareTemplate lays it out in the
	 * preview.
	 */
	String shareText;

	/**
	 * Capture of the share preview made by buildShareImage. The previous capture is recycled
	 * before each new one, and onDestroy recycles the last.
	 */
	private Bitmap coverBitmap;

	/**
	 * Entry used by the reader view. It passes target page 0, so gotoBuyChapter may skip the
	 * purchase screen when the shown page was already offered.
	 */
	@Override
	public boolean processException(Throwable e) {
		return processException(e, 0);
	}

	/**
	 * Maps a load failure to a recovery and returns whether it was dealt with; callers show their
	 * own error dialog when it returns false. A null exception counts as handled. The branches are
	 * tried in order, and only the first match acts.
	 */
	private boolean processException(Throwable e, int byteTargetPage) {
		if (e == null) {
			return true;
		}
		LogUtil.e(tag, "procressException:", e);
		// EPUB chapter that must be bought: the whole-book buy dialog opens on the UI thread and
		// buyStatus becomes 1, so a tap on the dialog's background reopens the book from its start
		// when the current page has no lines.
		if (e instanceof EpubNeedBuyException) {
			EpubNeedBuyException enbe = (EpubNeedBuyException) e;
			Bundle bundle = new Bundle();
			bundle.putInt("chapter_index", enbe.getChapterIndex());
			postRunOnUi(new UITask(this, bundle) {
				@Override
				public void run() {
					BookReadingActivityNew.this.refreshBuyDialog(BookReadingActivityNew.this.book);
					buyStatus.set(1);
				}
			});
			return true;
		}
		boolean isProcess = false;
		String eName = e.getClass().getSimpleName();
		e.printStackTrace();
		// Network used on the main thread (the app's own exception, or the platform one matched by
		// simple name): the book is reopened at the current record.
		if (e instanceof MyNetworkOnMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(eName)) {//网络在主线程引发的异常
			openBookWithRecord(readerView.getCurrentReaderRecord(), false);
			isProcess = true;
		} else if (e instanceof LoadChapterException && ((LoadChapterException) e).getErrorCode() == ErrorCode.CODE_001) {
			openBookWithRecord(readerView.getCurrentReaderRecord(), false);
			isProcess = true;
		} else if (e instanceof BookFileNotFoundException && book != null//
				&& book.isDownloadBook() && book.getBookType() != Book.BookType.ONLINE) {//本地文件找不到
			// A downloaded, non-online book whose file is gone: the details screen opens for the
			// book and the reader closes.
			postRunOnUi(new UITask(this) {
				@Override
				public void run() {
					BookReadingActivityNew.this.startActivity(BookDetailsActivity.buildIntentWithTitle(//
							SupperApplication.getInstance(), //
							BookReadingActivityNew.this.book.getBookID(), //
							BookReadingActivityNew.this.book.getBookTitle(), //
							BookReadingActivityNew.class.getSimpleName()));
					BookReadingActivityNew.this.finish();
				}
			});
			isProcess = true;
		} else if (e instanceof NotCanAutoDownloadException) { // 需要购买
			final NotCanAutoDownloadException notCanEx = (NotCanAutoDownloadException) e;
			// A chapter that cannot be downloaded automatically needs buying. For a whole-book
			// book the buy dialog opens; otherwise gotoBuyChapter gets the chapter carried by the
			// exception and the caller's target page.
			if (book != null && book.isNeedBuyAll()) {
				postRunOnUi(new UITask(this, notCanEx.getChapterInfo()) {
					@Override
					public void run() {
						BookReadingActivityNew.this.refreshBuyDialog(BookReadingActivityNew.this.book);
					}
				});
				isProcess = true;
			} else {
				postRunOnUi(new UITask(this, notCanEx.getChapterInfo()) {
					@Override
					public void run() {
						OnLineChapterInfo chapterInfo = (OnLineChapterInfo) this.getData();
						BookReadingActivityNew.this.gotoBuyChapter(this.getContext(), chapterInfo, byteTargetPage, true,
								BookReadingActivityNew.class.getName());
					}
				});
				isProcess = true;
			}

		} else if (NetworkUtil.isAvailable(SupperApplication.getInstance())
				&& !(e instanceof UnknownHostException)
				&& !(e instanceof SocketTimeoutException)
				&& !(e instanceof ConnectException)
				&& !(e instanceof ConnectTimeoutException)
				&& !(e instanceof NetworkInvalableException)) {
			// The network is up and the error is not network-related. Debug builds show the stack
			// trace and count it as handled; release builds leave it unhandled so that the
			// caller's dialog appears.
			isProcess = true;
			LogUtil.e(tag, "Exception:", e);
			if (AppContast.isDebugModel()) {
				postRunOnUi(new UITask(this, e) {
					@Override
					public void run() {
						if ((!BookReadingActivityNew.this.isFinishing()) && !BookReadingActivityNew.this.destroyed) {
							SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "error",
									ExceptionUtil.getStackTrace((Exception) this.getData()), "ok", null, null);
						}
					}
				});
			} else {
				isProcess = false;
			}
		} else {
			// The network is down or the error is network-related: counted as handled. Only debug
			// builds get a toast asking for the network.
			isProcess = true;
			if (AppContast.isDebugModel()) {
				ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
			}
		}
		return isProcess;
	}

	private void resetBuyRequestState() {
		// -100 is the "no purchase screen pending" value. gotoBuyChapter sets 12, the request code
		// it uses, and returns early while that value is kept. It is this reader's own state: a
		// second reader (or one whose result never came) is not blocked by another one's screen.
		lastChapterIndex2 = -100;
	}

	/**
	 * 读取当前章节需要购买的提示语
	 * @param from
	 */
	private void speakBuyTips(String from) {
		// Acts only in speech mode: the notice is spoken, and its listener replaces the page
		// listener, so the engine is released after it instead of going on to the next paragraph.
		LogUtil.e(tag, "readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + ttsActive.get() + ",ttsHelper is null = " + (ttsHelper != null));
		if (ttsActive.get() && ttsHelper != null) {
			ttsHelper.speak("本章需要购买");
			ttsHelper.setSynthesizerListener(new SynthesizerListener() {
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
				public void onCompleted(SpeechError speechError) {
					// releaseTts drops the engine and ends speech mode, so the reader stays silent
					// until speech is started again.
					BookReadingActivityNew.this.releaseTts();
				}

				@Override
				public void onEvent(int i, int i1, int i2, Bundle bundle) {

				}
			}
			);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Time spent in the background is not reading time, so the interval starts again here.
		if (lastOpenTime.get() > 0) {
			lastOpenTime.set(System.currentTimeMillis());
		}
		// The speaker list may have changed while away (speakerMoreView opens the engine's
		// settings), so it is reloaded when the speech panel is showing. Failures are only logged.
		if (ttsMenuLayout != null && ttsMenuLayout.getVisibility() == View.VISIBLE) {
			try {
				loadSpeakers();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Any pending idle message is dropped; scheduleIdleMessage posts a new one further down.
		removeMessage(-2);
		readerView.onResume();
		clockRunning = true;
		// Background page loads are counted again from 0, so the next background page marks the
		// read position.
		activeState = 0;
		if (bottomMargin <= 0) {
			bottomMargin = ScreenUtil.getStatusBarHeight(this);
		}
		// Starts the clock loop. EVENT_TYPE_24 writes the time and reposts itself every 45 s while
		// clockRunning is true.
		sendEmptyMessage(SettingService.EVENT_TYPE_24);
		// Speech that went on in the background may have reached another page. When that page's
		// record differs from the one saved at pause, the view restores its position, loads it,
		// updates the title and speaks it.
		if (nextPageInfo != null && pausedRecord != null
				&& readerView != null && readerView.getHelper() != null) {
			String pausedRecordID = pausedRecord.getRecordId();
			ReadRecord newRr = nextPageInfo.getReadRecord();
			if (newRr != null && !newRr.getRecordId().equals(pausedRecordID)) {
				PageInfoPositionRecord infoPositionRecord = nextPageInfo.getPositionRecord();
				if (infoPositionRecord != null) {
					readerView.getHelper().restorePosition(infoPositionRecord);
				}
				try {
					readerView.loadCurPageInfoByFirst();
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateChapterTitle();
				speakCurrentPage();
			}
			nextPageInfo = null;
		}
		// Screen-off minutes are clamped to 2..10 and turned into ms: a style value of 1 gives
		// 120000 and 15 gives 600000. Without a style, delayTime stays 0 and the default 120000
		// applies.
		long delayTime = 0;
		if (readerStyle != null) {
			int delayV = readerStyle.getScreenOffMinutes();
			if (delayV > 10) {
				delayV = 10;
			}
			if (delayV < 2) {
				delayV = 2;
			}
			delayTime = delayV * 60 * 1000;
		}
		autoTurnDelay = delayTime == 0 ? 1000 * 60 * 2 : delayTime;
		try {
			scheduleIdleMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Refreshes the signed-in user's data each time the reader comes back.
		User user = UserUtil.getUser();
		if (user != null) {
			refreshUserInfo(user.getUserID());
		}
	}

	/**
	 * Flushes reading time, stops the clock loop, keeps a copy of the page record for onResume,
	 * and saves the record and the style to the database.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveReadTime();
		readerView.onPause();
		clockRunning = false;
		if (readerView.getHelper() != null){
			PageInfo pageInfo = readerView.getCurPageInfo();
			// A copy is stored because speech can go on changing the live record while paused.
			if (pageInfo != null && pageInfo.getReadRecord() != null){pausedRecord = pageInfo.getReadRecord().copy();}
		}
		saveRecord(true);
		saveSetting(true);
	}

	/**
	 * Writes the current record to the progress manager and the record DAO, then tells the shelf
	 * which book was read and its shelf index from the intent (-1 when absent). Nothing happens
	 * before a helper exists, and errors are only logged.
	 */
	private void saveRecord(boolean fromActivity) {
		if (readerView.getHelper() == null) {
			return;
		}
		try {
			if (readerView.getCurrentReaderRecord() != null) {
				ReadRecord rr = readerView.getCurrentReaderRecord();
				ReadProgressManager.save(book.getBookID(), rr);
				readRecordDao.save(rr);
				int book_index = getIntent().getIntExtra("book_index", -1);
				BookShelfFragment.sendBookIndexEvent(book.getBookID(), book_index, this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With fromActivity true the style is saved directly through the DAO; otherwise it goes out as
	 * an event. Nothing happens without a style.
	 */
	private void saveSetting(boolean fromActivity) {
		if (readerStyle != null) {
			if (fromActivity) {
				try {
					readerStyleDao.save(readerStyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SettingService.sendReaderStyleEvent(readerStyle, this);
			}
		}
	}

	/**
	 * Night mode uses a fixed half-transparent dark color. Day mode uses the theme's background
	 * resource when its id is above 0, else the theme's color. Without a style the day background
	 * is left as it was.
	 */
	private void updateBackground() {
		try {
			if (isNightMode()) {
				backgroundView.setBackgroundColor(0x800F0F0F);
			} else {
				try {
					if (readerStyle != null) {
						FontTheme theme = ThemeManager.getTheme(getReaderStyle().getThemeIndex());
						if (theme.getBgRes() > 0) {
							backgroundView.setBackgroundResource(theme.getBgRes());
						} else {
							backgroundView.setBackgroundColor(theme.getBgColor());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the engine, clears the spoken-text highlight and leaves speech mode. With no engine
	 * only the highlight and the flag are reset.
	 */
	private void releaseTts() {
		if(ttsHelper != null){
			ttsHelper.release();
			ttsHelper = null;
		}
		if(readerView != null) {
			readerView.resetSelectView();
		}
		ttsActive.set(false);
	}

	public void gotoBuyChapter(Context context,OnLineChapterInfo chapterInfo, int targetPage,
							   boolean updateLoadingUI, String fromClassName) {
		// A whole-book book with a paid chapter goes to the buy dialog instead of the
		// single-chapter purchase screen.
		if (book.isNeedBuyAll() && chapterInfo != null && chapterInfo.getCoin()>0) {
			refreshBuyDialog(book);
		} else {
			if (updateLoadingUI) {
				hideLoading();
			}
			if (lastChapterIndex2 == 12) {
				return;
			}
			// Without a displayed page the skip test is bypassed and the purchase screen always
			// opens.
			PageInfo pageInfo = readerView.getDisplayPageInfo();

			if (pageInfo != null) {
				ReadRecord rr = readerView.getHelper().getReadRecord();
				// The purchase screen is skipped when the target page is not 1, the record is not
				// at chapter 0 page 0, and the page recorded at an earlier call is loaded. The
				// displayed page is recorded first in every case, so the next call compares
				// against it. (No recorded page must not skip: paging into a paid chapter opens
				// the purchase screen.)
				boolean hasRead = targetPage != 1 //
						&& ((rr == null) || (rr.getChapterIndex() != 0 || rr.getPageIndex() != 0))//
						&& (displayedPage != null && displayedPage.isLoaded());
				displayedPage = pageInfo;
				if (hasRead) {
					return;
				}
			} else {
				LogUtil.e(tag, "pi is null");
			}
			// Request 12. On RESULT_OK onActivityResult reopens at the bought chapter; on cancel
			// it may close the reader when the next whole-book chapter is unpaid.
			Intent intent = SignleBuyActivity.newIntent(context, book,
					chapterInfo);
			intent.putExtra("from_class", fromClassName);
			startActivityForResult(intent, 12);
			displayedPage = null;
			lastChapterIndex2 = 12;
			// In speech mode the reader also says aloud that the chapter must be bought.
			speakBuyTips("gotoSignleBuyActivity()");
		}
	}

	/**
	 * 根据书架和分组状态刷新章节列表或直接打开书籍
	 */
	private void checkBookShelfState() {
		// Without a book there is nothing to open, and the reader stays on its loading state.
		if (book == null) {
			return;
		}
		boolean bookShelf = isBookInShelf(book);
		boolean groupShelf = isBookInGroup(book);
		// Neither on the shelf nor in a group: open at once. Both: reload the shelf, then refresh
		// chapters, which opens the book when done. Shelf only: refresh chapters, which opens.
		// Group only: reload the shelf, then open.
		if (!bookShelf && !groupShelf) {
			updateBookState((ReadRecord) null);
		} else if (bookShelf && groupShelf) {
			LoadBookShelfTask loadBookShelfAndGroupTask = new LoadBookShelfTask(this, book.getBookID()) {

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					// The shelf's chapter update time for the book is given to
					// LoadOnlineChaptersTask as its last update time.
					long time = BookShelfFragment.getChapterUpdateDate(BookReadingActivityNew.this.book.getBookID());
					BookReadingActivityNew.this.updateChapterList(time);
				}
			};
			loadBookShelfAndGroupTask.execute();
		} else {
			if (bookShelf) {
				long time = BookShelfFragment.getChapterUpdateDate(book.getBookID());
				updateChapterList(time);
			}
			// isBookInShelf requires an online book while isBookInGroup does not, so a non-online
			// book in a group takes only this path.
			if (groupShelf) {
				final LoadBookShelfTask loadBookShelfTask2 = new LoadBookShelfTask(this, book.getBookID()) {

					@Override
					protected void onFinally() throws RuntimeException {
						super.onFinally();
						BookReadingActivityNew.this.updateBookState((ReadRecord) null);
						BookShelfFragment.sendRefreshEvent();
					}
				};
				loadBookShelfTask2.execute();
			}
		}
	}

	/**
	 * 请求刷新章节列表
	 */
	private void updateChapterList(long lastUpdateTime) {
		// The book opens in onFinally whether the fetch succeeded or failed, and the shelf is
		// asked to refresh either way.
		LoadOnlineChaptersTask task = new LoadOnlineChaptersTask(BookReadingActivityNew.this, book, lastUpdateTime) {

			@Override
			protected void onSuccess(Object result) throws Exception {
				List<OnLineChapterInfo> onLineChapterInfos = (List<OnLineChapterInfo>) result;
				super.onSuccess(onLineChapterInfos);
				LogUtil.e(taskTag,"章节更新成功！");
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				// Shows the loading panel; the open task's onFinally or a later EVENT_TYPE_30
				// hides it.
				BookReadingActivityNew.this.setLoadingState(true, "startUpdateChapterList");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				BookReadingActivityNew.this.updateBookState((ReadRecord) null);
				BookShelfFragment.sendRefreshEvent();
			}
		};
		task.execute();
	}

	/**
	 * Replaces any pending idle message -2 with a new one after at most 120000 ms. When it fires,
	 * executeMessage only removes it.
	 */
	private void scheduleIdleMessage() {
		removeMessage(-2);
		sendEmptyMessageDelayed(-2, Math.min(autoTurnDelay, 120000L));
	}

	@Override
	protected void onDestroy() {
		// Removed under the lock, so getFirstListener stops returning this reader.
		synchronized (listenerLock) {
			listeners.remove(this);
		}
		releaseTts();
		// Share-sheet bitmaps are recycled and the QR image detached, so nothing draws a recycled
		// bitmap afterwards.
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
		}
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
		}
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
		}
		ChannelManager.getInstance().detach(getGlobalView());
		checkLicense();
		// Clears fields of the input method manager that still point at views of this context.
		clearInputMethodLeak(getApplicationContext());
		try {
			ReaderHelper.reset();
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
			if (searchAdapter != null) {
				searchAdapter.destory();
				searchAdapter = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadChapterListTask.clearAll();
		// Empties the static bought-chapter cache, so the next book starts without it.
		loadRechargeData();
		if (readerView != null) {
			readerView.destory();
		}
		try {
			if (displayedPage != null && displayedPage.getBitmap() != null
					&& !displayedPage.getBitmap().isRecycled()) {
				displayedPage.getBitmap().recycle();
				displayedPage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// A reader opened from outside starts MainActivity on destroy when that is not alive.
		if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction())) {
			if (!SupperApplication.isMainActivityAlive()) {
				Intent intent = MainActivity
						.createIntent(getApplicationContext());
				startActivity(intent);
			}
		}
		// Cleared in place. After applyReaderHelper this is the helper's own list object, so that
		// list is emptied too.
		if (chapterList != null) {
			chapterList.clear();
		}
		// The static style is dropped; the next reader gets a fresh one from its helper.
		readerStyle = null;
		stopTimer(true);
		// The mask alpha is saved last, so the next reader starts with the same brightness.
		if (popupMaskView != null) {
			UserUtil.saveMaskAlpha(popupMaskView.getAlpha());
		}
	}

	/**
	 * Delivers search results to an adapter held weakly, and also carries the shelf check result.
	 * With a null adapter, as checkOnlineBookStatus passes, only the status message has an effect.
	 */
	public static class SearchResultHandler extends Handler {

		private WeakReference<SearchResultAdapter> adapterRef = null;

		public SearchResultHandler(SearchResultAdapter adapter) {
			if (adapter != null) {
				adapterRef = new WeakReference<SearchResultAdapter>(adapter);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapterRef != null && adapterRef.get() != null) {
				SearchResultAdapter adapter = adapterRef.get();
				// One search result per message is added and the list refreshed; the method then
				// returns without testing for the status message.
				if (msg.what == 1380095568) {
					adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
					adapter.notifyDataSetChanged();
					return;
				}
			}
			// arg1 == 1 means the book is on the shelf; any other value is taken as not.
			if (msg.what == 123456) {
				BookReadingActivityNew.setBookDbStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
			}
		}
	}


    View bottomMenuView;
    View ttsPanel;
    View topMenuView;
    ImageView guideImage;
    TextView modeText;
    /**
     * Stays 0 until the first EPUB open has sent the shelf index event, then becomes 1, so the
     * event goes out once per reader.
     */
    private volatile int bookShelfSynced = 0;

    ScheduledExecutorService scheduledExecutor;

    String currentContent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // VIP purchase finished with RESULT_OK: the source record is submitted (type 3 or 2) and
        // the VIP state reloaded, which hides the buy button for a VIP book. It returns before the
        // shared reset below.
        if (requestCode == 41394 && resultCode == RESULT_OK)
        {// 返回VIP开通界面
            try
            {
                // Type "3" when the last purchase was zenben_buy or the book must be bought whole,
                // otherwise "2". Toast or submit failures are swallowed so loadVip still runs.
                String vipType = (lastBuyType == LastBuyType.zenben_buy || (book != null && book.isNeedBuyAll())) ? "3" : "2";
                ToastUtil.show(this, "VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), vipType));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            loadVip();
            return;
        }else if (requestCode == 114 && data != null)
        {
            // Global search result: the book reopens at the found keyword and page.
            // processException gets target page 1, which makes gotoBuyChapter open the purchase
            // screen rather than skip it.
            ReglexUtil.SearchResult searchResult = (ReglexUtil.SearchResult) data
                    .getSerializableExtra("search_result");
            if (searchResult == null)
            {
                return;
            }

            new MarketInitializer(this, book, readerStyle, searchResult.getKeyword(), searchResult.getPageIndex())
            {
                @Override
                protected void onSuccess(Object helper) throws Exception
                {
                    applyResult((ReaderHelper) helper);
                }

                @Override
                protected void onPreExecute() throws Exception
                {
                    setLoadingState(true, "onActivityResult_GLOBAL_SEARCH");
                }

                protected void applyResult(ReaderHelper helper) throws Exception
                {
                    applyReaderHelper(helper);
                }

                @Override
                protected void onFinally() throws RuntimeException
                {
                    setLoadingState(false, "onActivityResult_GLOBAL_SEARCH");
                }

                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    if (!processException(e, 1))
                    {
                        super.onException(e);
                    }
                }
            }.execute();
        }
        // Runs for every result that reaches this point, so the next paid chapter can open the
        // purchase screen again.
        resetBuyRequestState();

        // Back from the system brightness screen: the visible bar's position, raised to at least
        // 5, is written as the system brightness.
        if (requestCode == 112)
        {
            if (dayBrightnessBar != null && dayBrightnessBar.getVisibility() == View.VISIBLE)
            {
                setScreenBrightness(Math.max(dayBrightnessBar.getProgress(), 5));
            }

            if (nightBrightnessBar != null && nightBrightnessBar.getVisibility() == View.VISIBLE)
            {
                setScreenBrightness(Math.max(nightBrightnessBar.getProgress(), 5));
            }

        }
        else if (requestCode == 12)
        {
            if (resultCode == RESULT_OK)
            {
                // Chapter bought on the purchase screen, default 0. If it is the current chapter
                // nothing happens. An earlier chapter is read from its start through setFromStart;
                // a later chapter starts at page 0, offset 0. With no current chapter known, the
                // record keeps its defaults.
                int chapterIndex = data.getIntExtra("start_chapter_id_index", 0);
                PageInfo curPageInfo;
                ReadRecord rd;
                int currentChapterIndex = -1;
                if (readerView != null && (curPageInfo = readerView.getCurPageInfo()) != null && curPageInfo.getReadRecord() != null
                        && (rd = curPageInfo.getReadRecord()) != null)
                {
                    currentChapterIndex = rd.getChapterIndex();
                }
                ReadRecord rr = new ReadRecord();
                rr.setChapterIndex(chapterIndex);
                rr.setBookId(book.getBookID());
                if (currentChapterIndex != -1)
                {
                    if (chapterIndex == currentChapterIndex)
                    {
                        return;
                    }
                    else if (currentChapterIndex > chapterIndex)
                    {
                        rr.setFromStart(true);
                    }
                    else if (currentChapterIndex < chapterIndex)
                    {
                        rr.setPageIndex(0);
                        rr.setPageOffset(0);
                    }
                }

                openBookWithRecord(rr, false);
                refreshAfterJump(false);
            }
            else
            {
                // Purchase cancelled. Without a helper nothing could be shown, so the reader
                // closes. For a whole-book book it also closes when the chapter after the current
                // one costs coins.
                if (readerView != null && readerView.getHelper() != null)
                {
                    if (book != null && book.isNeedBuyAll())
                    {
                        try
                        {
                            ReadRecord readRecord = readerView.getCurrentReaderRecord();
                            // Example: reading chapter 4 of 10; index 5 is at most 9, and when
                            // chapter 5 costs coins the reader finishes.
                            if (readRecord != null && chapterList != null
                                    && readRecord.getChapterIndex() + 1 <= (chapterList.size() - 1)
                                    && chapterList.get(readRecord.getChapterIndex() + 1).getOnlineInfo().getCoin() > 0)
                            {
                                finish();//全本购买界面且章节未购买,退出到书架界面
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    finish();
                }
            }
        }
        else if (requestCode == 13)
        {
            // nothing to handle
        }
        else
        {
            if (resultCode == RESULT_OK)
            {
                // The table of contents (request 10) returns a chapter index, a bookmark or a note
                // position, told apart by the result's action.
                if (requestCode == 10)
                {
                    if ("ACTION_BOOK_DIR".equals(data.getAction()))
                    {
                        int selectedIndex = data.getIntExtra("index", -1);
                        if (selectedIndex >= 0)
                        {
                            // openChapter checks payment first, so a paid chapter may lead to the
                            // purchase screen instead of opening.
                            openChapter(selectedIndex);
                        }
                        else
                        {
                            ToastUtil.show(this, "参数错误,请重试!chapterIndex=" + selectedIndex);
                        }
                        return;
                    }
                    else if ("ACTION_BOOK_MARK".equals(data.getAction()))
                    {
                        Bookmark bookmark = (Bookmark) data.getSerializableExtra("data");
                        if (bookmark != null)
                        {
                            // A bookmark opens through its own initializer; the loading panel is
                            // shown for its run.
                            new MarketInitializer(getApplicationContext(), book, readerStyle, bookmark)
                            {
                                @Override
                                protected void onSuccess(Object helper) throws Exception
                                {
                                    applyResult((ReaderHelper) helper);
                                }

                                @Override
                                protected void onPreExecute() throws Exception
                                {
                                    setLoadingState(true, "ACTION_BOOK_MARK");
                                }

                                protected void applyResult(ReaderHelper helper) throws Exception
                                {
                                    applyReaderHelper(helper);
                                }

                                @Override
                                protected void onFinally() throws RuntimeException
                                {
                                    setLoadingState(false, "ACTION_BOOK_MARK");
                                }
                            }.execute();
                        }
                    }
                    else if ("ACTION_BOOK_NOTE".equals(data.getAction()))
                    {
                        // The note's chapter, page and offset replace those of the current record,
                        // or of a new record for this book when there is none.
                        PageInfoPositionRecord infoPositionRecord = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (infoPositionRecord != null)
                        {
                            ReadRecord rr = readerView.getCurrentReaderRecord();
                            if (rr == null)
                            {
                                rr = new ReadRecord();
                                rr.setBookId(book.getBookID());
                            }

                            rr.setChapterIndex(infoPositionRecord.getChapterIndex());

                            rr.setPageIndex(infoPositionRecord.getPageStartShowableIndex());

                            rr.setPageOffset(infoPositionRecord.getPageStartIndexOfShowable());

                            openBookWithRecord(rr, false);

                        }
                    }
                }
                else if(requestCode == 11){
                    // Request 11 comes from the note editor: the saved position becomes the
                    // helper's jump target and the page is reloaded without images.
                    PageInfoPositionRecord record = (PageInfoPositionRecord) data.getSerializableExtra("data");
                    ReaderHelper.setJumpPosition(record);
                    loadCurrentPage(false);
                }
                else if (requestCode == 110)
                {
                    // Request 110 comes from the write-settings permission screen: speech is
                    // started once the permission is granted.
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        if (Settings.System.canWrite(this))
                        {
                            toggleTts();
                        }
                        else
                        {
                            ToastUtil.show(this, "未获取到权限，导致初始化失败！");
                        }
                    }
                }
                else if (requestCode == 111)
                {
                    // Request 111 comes from the draw-over-apps permission screen: the permission
                    // is stored as allowed and AppCleanupUtil is started.
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        if (Settings.canDrawOverlays(SupperApplication.getInstance()))
                        {
                            UserUtil.setOverlayAllowed(true);
                            AppCleanupUtil.start(this);
                            new HashMap<>().put("version_code", "" + SettingService.getVersionCode());
                        }
                        else
                        {
                            ToastUtil.show(this, "未获取到“允许在其它应用的上层显示”权限，护眼模式将不能正常使用");
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a chapter from its start. An online paid chapter that is neither on disk nor allowed
     * by checkPurchase goes to the purchase screen instead.
     */
    private void openChapter(int chapterIndex)
    {
        if (chapterIndex >= 0)
        {
            ReadRecord readRecord = new ReadRecord();
            readRecord.setBookId(book.getBookID());
            readRecord.setChapterIndex(chapterIndex);
            readRecord.setPageIndex(0);
            readRecord.setPageOffset(0);
            // Nothing happens when the chapter list is empty or the index is past its end.
            if (chapterList != null && chapterList.size() != 0)
            {
                if (chapterIndex < chapterList.size())
                {
                    if (book.getBookType() == Book.BookType.ONLINE)
                    {
                        // A book with free access opens any chapter. A VIP book opens at once for
                        // a VIP with free time left.
                        if (book.hasFree())
                        {
                            openBookWithRecord(readRecord, false);
                        }
                        else
                        {
                            if (book.isVip())
                            {
                                VipInfo vipInfo = UserUtil.getVipInfo();
                                if (vipInfo != null && vipInfo.getVipFreeTime() > 0)
                                {
                                    openBookWithRecord(readRecord, false);
                                    return;
                                }
                            }

                            if ((chapterList == null && readerView.getHelper() != null))
                            {
                                chapterList = readerView.getHelper().getChapterInfos();
                            }
                            boolean isBuy = false;
                            OnLineChapterInfo info = null;
                            if (chapterList != null && chapterList.size() > 0 && (chapterIndex < chapterList.size()))
                            {
                                info = chapterList.get(chapterIndex).getOnlineInfo();
                                if (info != null && info.getCoin() > 0)
                                {
                                    // A chapter file already on disk (more than 10 bytes) opens
                                    // without a purchase check.
                                    if (isChapterCached(info))
                                    {
                                        isBuy = false;
                                    }
                                    else
                                    {
                                        // Otherwise the chapter's price is computed and
                                        // checkPurchase decides. Any status other than
                                        // STATUS_ALLOW sends the reader to the purchase screen
                                        // with target page 1, which is never skipped.
                                        int currentReadingChapterPrice = R2aActivity.calculateSingleChapterPrice(info,
                                                info.getCoin(), book);
                                        isBuy = ChapterStatusCodes.checkPurchase(info, book, (float) currentReadingChapterPrice) != ChapterStatusCodes.STATUS_ALLOW;
                                    }
                                }

                            }

                            if (isBuy)
                            {
                                gotoBuyChapter(this, info, 1, true, BookReadingActivityNew.class.getName());
                            }
                            else
                            {
                                openBookWithRecord(readRecord, false);
                            }
                        }
                    }
                    else
                    {
                        openBookWithRecord(readRecord, false);
                    }
                }

            }
        }
    }

    /**
     * Before a book is opened: a different book drops the previous book's cached chapter list, and
     * the book is remembered as the last one read.
     */
    private void prepareBook(Book b) {
        if (b == null) {
            return;
        }
        // lastBookId is set by applyReaderHelper after a successful open, not here.
        if (!lastBookId.equalsIgnoreCase(b.getBookID())) {
            chapterList = null;
        }
        UserUtil.setLastReadBookId(b.getBookID());
        try {
            ReaderHelper.setRecords(pageRecordDao.getRecordsByBookId(b.getBookID())); // notes and lines to draw
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page is still being laid out in the background (an online chapter being fetched): the
     * loading panel then stays until onLoadFinished closes it.
     */
    private boolean shouldDelayReload() {
        return readerView != null && readerView.getHelper() != null && readerView.getCurPageInfo() == null;
    }

    /** The text of the error dialog: the exception's own message where there is one. */
    private String updateErrorMessage(Exception e) {
        if (!NetworkUtil.isAvailable(getApplicationContext())) {
            return "网络无法连接";
        }
        if (e != null && StringUtil.isNotEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return "加载失败，请稍后再试！";
    }

    private static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A book counts as on the shelf here when it is an online book saved on the local shelf. */
    private static boolean isBookInShelf(Book b) {
        // Any lookup error counts as not on the shelf.
        try {
            return b.getBookType() == Book.BookType.ONLINE && ShelfStore.getBook(b.getBookID()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The book is on the shelf inside a group of its own (not the root group). */
    private static boolean isBookInGroup(Book b) {
        try {
            Book local = ShelfStore.getBook(b.getBookID());
            // Any book stored outside ROOT_GROUP_ID counts, whatever its type.
            return local != null && local.getGroupId() != ShelfStore.ROOT_GROUP_ID;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Called by MainActivity when the app closes: drops the reader's static state. */
    public static void release(Context context) {
        clearListeners();
        // Empties the static bought-chapter cache.
        loadRechargeData();
        chapterList = null;
        lastBookId = "";
        bookDbStatus = BookDBStatus.unknow;
        // autoAddBooks is cleared, so the next run asks again before adding a book to the shelf.
        autoAddBooks.clear();
    }

    private void openBookWithRecord(final ReadRecord readRecord, final boolean forceOpenAd)
    {
        // Only one open runs at a time. A request made while one runs is dropped, so a caller that
        // needs a later position must ask again after it finishes.
        if (!loadingInProgress)
        {
            loadingInProgress = true;
            // Runs before the task so the note and highlight records of this book are set, and a
            // stale chapter list is dropped.
            prepareBook(book);
            new MarketInitializer(this, book, readerStyle, readRecord, forceOpenAd)
            {
                @Override
                protected void onSuccess(Object helper) throws Exception
                {
                    applyResult((ReaderHelper) helper);
                }

                @Override
                protected void onPreExecute() throws Exception
                {
                    setLoadingState(true, "startBookOpenInitTask");
                }

                protected void applyResult(ReaderHelper helper) throws Exception{
                // Only when isTaskValid() is true does the result replace the book and the award
                // total.
                if (isTaskValid())
                {
                    BookReadingActivityNew.this.book = loadBookResult();
                    AwardInfo awardInfo = getAwardInfo();
                    if (awardInfo != null)
                    {
                        awardUserTotal = awardInfo.getAwardUserTotal();
                    }
                }
                ReadRecord record = getRecord();
                // An open at the very start (page 0, offset 0) resets both progress bars to 0
                // before the page loads.
                if (record != null && record.getPageIndex() == 0 && record.getPageOffset() == 0)
                {
                    progressSeekBar.setProgress(0);
                    nightProgressSeekBar.setProgress(0);
                }

                // Installs the helper: style, chapter list, lastBookId, first page, speech and
                // title, in that order.
                applyReaderHelper(helper);

                if (ttsActive.get())
                {
                    // 重启动
                    restartSpeech();
                }

                // For EPUB books the shelf is told once which book and index were opened.
                if (bookShelfSynced == 0 && BookReadingActivityNew.this.book != null
                        && BookReadingActivityNew.this.book.getBookType() == Book.BookType.EPUB)
                {
                    int historySaveIndex = getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.sendBookIndexEvent(BookReadingActivityNew.this.book.getBookID(), historySaveIndex, BookReadingActivityNew.this);
                    bookShelfSynced = 1;
                }
                // Starts the reading-time clock; updateReadTime counts nothing until this is set.
                lastOpenTime.set(System.currentTimeMillis());
            }

                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    // An online book with no network or a network-type error gets a dialog that
                    // closes the reader on dismiss. Anything else goes through processException
                    // with target page 1. An unhandled error shows updateErrorMessage's text, and
                    // dismissing that also closes the reader.
                    if (isTaskValid() && BookReadingActivityNew.this.book.getBookType() == Book.BookType.ONLINE && (!NetworkUtil.isAvailable(SupperApplication.getInstance()) || e instanceof UnknownHostException
                            || e instanceof SocketTimeoutException || e instanceof ConnectException
                            || e instanceof ConnectTimeoutException || e instanceof NetworkInvalableException))
                    {
                SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "错误提示", "网络不好,请检查网络设置\n重新获取", "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
                        {
                            @Override
                            public void onDismiss(Context context, Bundle data)
                            {
                                BookReadingActivityNew.this.finish();
                            }
                        }, null);
                    }
                    else
                {
                        if (!processException(e, 1))
                        {
                SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "错误提示", updateErrorMessage(e), "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
                        {
                            @Override
                            public void onDismiss(Context context, Bundle bundle)
                            {
                                BookReadingActivityNew.this.finish();
                            }
                        }, null);
                    }
                }
            }

                @Override
                protected void onFinally() throws RuntimeException
                {
                    // Cleared first, so a later event can open the book again.
                    loadingInProgress = false;
                    if (isTaskValid())
                    {
                        // Shelf status and pending downloads are checked only for a valid task;
                        // for a non-online book the status just becomes unknow.
                        checkOnlineBookStatus(BookReadingActivityNew.this.book);
                    }

                    // When the task has no chapter list, the static cache is used, then the
                    // helper's own list.
                    if (chapterInfos == null || chapterInfos.size() == 0)
                    {
                        if (chapterList != null && chapterList.size() > 0)
                        {
                            setChapterInfos(chapterList);
                        }
                        else if (getHelper() != null && getHelper().getChapterInfos() != null)
                        {
                            setChapterInfos(getHelper().getChapterInfos());
                        }
                    }
                    if (isTaskValid())
                    {
                        // When a helper exists but no page is ready yet, the loading panel stays.
                        // EVENT_TYPE_30 closes it after 50 s at most, and onLoadFinished can close
                        // it sooner.
                        if (!shouldDelayReload())
                        {
                            setLoadingState(false, "startBookOpenInitTask");
                        }
                        else
                        {
                            BookReadingActivityNew.this.sendEmptyMessageDelayed(SettingService.EVENT_TYPE_30, 50000L);
                        }
                    }
                    else
                    {
                        setLoadingState(false, "startBookOpenInitTask");
                    }

                    reloadIfNeeded(false);
                    // The theme grid is rebuilt for the current style, and the chapter's comment
                    // count is loaded and shown.
                    setupThemeGrid();
                    loadChapterComments(true);
                }
            }.execute();
        }
    }

    /**
     * Lets loaders share a chapter list. It replaces the cache when lastBookId matches the given
     * book, and otherwise only fills an empty cache. Example: with lastBookId "a", a list for "a"
     * always replaces; a list for "b" is kept only when nothing is cached. Empty lists and empty
     * ids are ignored.
     */
    public static void cacheChapterList(String bookId, List<ChapterInfo> newChapterList)
    {
        if (newChapterList == null || newChapterList.size() == 0 || StringUtil.isEmpty(bookId))
        {
            return;
        }
        if (StringUtil.isNotEmpty(lastBookId) && lastBookId.equalsIgnoreCase(bookId))
        {
            chapterList = newChapterList;
        }
        else if (chapterList == null || chapterList.size() == 0)
        {
            chapterList = newChapterList;
        }
    }

    /**
     * Shows or hides the loading panel. Visibility is only set when it changes.
     */
    private void setLoadingState(boolean loading, String from)
    {
        if (loading)
        {
            // Night mode uses the night spinner on a dark translucent background. Day mode uses
            // the day spinner on the theme's background, with theme "1" when there is no style.
            if (isNightMode())
            {
                if (loadingBar.getVisibility() != View.GONE)
                {
                    loadingBar.setVisibility(View.GONE);
                }

                if (nightLoadingBar.getVisibility() != View.VISIBLE)
                {
                    nightLoadingBar.setVisibility(View.VISIBLE);
                }

                chapterPanel.setBackgroundColor(0x800F0F0F);
            }
            else
            {
                if (loadingBar.getVisibility() != View.VISIBLE)
                {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                if (nightLoadingBar.getVisibility() != View.GONE)
                {
                    nightLoadingBar.setVisibility(View.GONE);
                }
                try
                {
                    FontTheme ft = ThemeManager.getFontTheme(getReaderStyle() != null ? getReaderStyle().getThemeId() : "1");
                    if (ft.getBgRes() > 0)
                    {
                        chapterPanel.setBackgroundResource(ft.getBgRes());
                    }
                    else
                    {
                        chapterPanel.setBackgroundColor(ft.getBgColor());
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            if (chapterPanel.getVisibility() != View.VISIBLE)
            {
                chapterPanel.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            if (chapterPanel.getVisibility() != View.GONE)
            {
                chapterPanel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A null helper changes nothing.
     */
    private void applyReaderHelper(ReaderHelper helper)
    {
        if (helper != null)
        {
            setReaderStyle(helper.getReaderStyle());
            // The static list becomes the helper's own list object, not a copy.
            chapterList = helper.getChapterInfos();
            setChapterInfos(chapterList);
            if (book != null)
            {
                lastBookId = book.getBookID();
            }
            // The helper must be on the view before the first page is loaded from it.
            readerView.setHelper(helper);
            try {
                readerView.loadCurPageInfoByFirst();
                // Speech starts only after the page is loaded. Errors here are only logged, so the
                // title and touch listener are still set.
                speakCurrentPage();
            }catch (Exception e) {
                e.printStackTrace();
            }
            updateChapterTitle();
            if(readerView != null && readerView.getMyTouchListener() == null){
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

    /**
     * Callers reach this only after checking that ttsHelper is not null. The icon follows
     * isPlaying, and its tint follows night mode.
     */
    private void updateTtsIcon()
    {
        if (ttsHelper.isPlaying())
        {
            playPauseImage.setImageResource(R.drawable.yunyin_play);
        }
        else
        {
            playPauseImage.setImageResource(R.drawable.yunyin_pause);
        }
        if (ReaderStyle.isNightMode())
        {
            playPauseImage.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
        }
        else
        {
            playPauseImage.setColorFilter(getResources().getColor(R.color.col_353C46));
        }
    }


    ImageView buyButton1;
    TextView titleText3;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == shareBottomLayout) {
            // the top bar consumes the click
        } else if (v == buyDialogView) {
            // Tap on the buy dialog's background after an EPUB purchase prompt: buyStatus goes
            // back to 0, and the book reopens from its start when the current page has no lines.
            if (this.buyStatus.get() == 1) {
                this.buyStatus.decrementAndGet();
                PageInfo pageInfo = readerView.getCurPageInfo();
                if (pageInfo == null || pageInfo.getLines() == null || pageInfo.getLines().size() <= 0) {
                    this.openBookWithRecord(createStartRecord(), false);
                }

            }
        } else if (v.getId() == R.id.popup_book_reading_menu_book_detail) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "书籍详情");
            dismissPopupWindow();
            // Tag sent to the details screen: class name, title, type and source joined with "_".
            String emmagee = BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom();
            startActivity(BookDetailsActivity.buildIntent(this, book, emmagee));

        } else if (v == speakerName1 || v == speakerName2 || v == speakerName3) {
            selectSpeaker((TextView) v, true);
        } else if (v == playPauseImage) {
            // Pauses when speaking. When paused or never started it plays, stopping first when the
            // engine is not prepared. Afterwards the highlight and the icon follow the new state.
            if (this.ttsHelper != null) {
                if (this.ttsHelper.isSpeaking()) {
                    ttsHelper.pause();
                    AnalyticsUtil.onEvent("Speaking_Operation", "暂停");

                } else if (this.ttsHelper.isPaused() || ttsHelper.getPlayStatus() == TTSHelper.PlayStatus.none) {
                    if (this.ttsHelper.isPrepared()) {
                        ttsHelper.play();
                    } else {
                        this.ttsHelper.stop();
                        ttsHelper.play();
                    }
                    AnalyticsUtil.onEvent("Speaking_Operation", "播放");
                }
                readerView.reDraw(ttsHelper.getSpeakingInfo());
                updateTtsIcon();
            }
        } else if (v == ttsPrevChapterImage) {
            // Also turns speech mode on, so that when openChapter reopens the book,
            // openBookWithRecord restarts speech on the new chapter.
            ttsActive.set(true);
            if (ReaderStyle.isNight()) {
                playPauseImage.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                playPauseImage.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isFirstChapter()) {
                ToastUtil.show(this, "当前已是第一章");
            } else {
                ReadRecord r = readerView.getCurrentReaderRecord();
                if (r != null) {
                    openChapter(r.getChapterIndex() - 1);
                    AnalyticsUtil.onEvent("Speaking_Operation", "上一章");
                }

            }
        } else if (v == ttsNextChapterImage) {
            ttsActive.set(true);
            if (ReaderStyle.isNight()) {
                playPauseImage.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                playPauseImage.setColorFilter(getResources().getColor(R.color.col_353C46));
            }
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isLastChapter()) {
                ToastUtil.show(this, "当前已是最后一章");
            } else {
                ReadRecord r = readerView.getCurrentReaderRecord();
                if (r != null) {
                    openChapter(r.getChapterIndex() + 1);
                }
                AnalyticsUtil.onEvent("Speaking_Operation", "下一章");
            }
        } else if (v == closeButton) {
            clearShareView();
        } else if (v == shareButton) {
            buildShareImage();
        } else if (v == speakerMoreView) {
            // Speech is paused before the engine's settings screen opens; onResume reloads the
            // speakers afterwards.
            try {
                if (ttsHelper != null)
                    ttsHelper.pause();
                SpeechUtility.getUtility().openEngineSettings("tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == arrowView) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "更多");
            rotateArrowOpen();
            showReadingMenu();
        } else if (v.getId() == R.id.popup_book_reading_menu_market_tv) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "添加书签");
            dismissPopupWindow();
            addBookToShelf();
        } else if (v.getId() == R.id.popup_book_reading_menu_share) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "分享本书");
            dismissPopupWindow();
        } else if (v.getId() == R.id.popup_book_reading_menu_search_tv) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "全文搜索");
            dismissPopupWindow();
            toggleBottomMenu();
            // Request 114: the search screen returns a SearchResult, which reopens the book at the
            // hit.
            startActivityForResult(BookReadSearchActivity.createIntent(this, book), 114);
        } else if (v == fontSizeDecreaseView) {
            decreaseFontSize();
        } else if (v == fontSizeIncreaseView) {
            increaseFontSize();
        } else if (v == this.bottomMenuDir) {
            AnalyticsUtil.onEvent("Read_Tabbar_Click", "目录");
            ReadRecord _readerRecord = readerView.getCurrentReaderRecord();
            if (_readerRecord == null) {
                ToastUtil.show(this, "helper 未初始化成功！");
            } else {
                toggleBottomMenu();
                // Request 10 with the current chapter index, so the table of contents can mark it.
                startActivityForResult(BookDirNewActivity.createIntent(this, book, _readerRecord.getChapterIndex()), 10);
            }

        } else if (v == this.bottomMenuOptions) {
            AnalyticsUtil.onEvent("Read_Tabbar_Click", "设置");
            PageInfo pageInfo = readerView.getCurPageInfo();
            CurlView.logPageInfoText(tag, pageInfo);
            toggleBottomMenu();
            this.toggleToolbar();
        } else if (v == this.bottomMenuYunyin) {
            AnalyticsUtil.onEvent("Read_Tabbar_Click", "朗读");
            toggleTts();
            AnalyticsUtil.onPageView(this, "Speaking_PV");
        } else if (v == this.bottomMenuComments) {
            AnalyticsUtil.onEvent("Read_Nav_Click", "评论");
            // Online books open the current chapter's discussion. File-based types open the
            // community page through a token-checked URL for the book. Any other type opens the
            // book club comments. The badge is then hidden in every case.
            Book.BookType lBookType = book.getBookType();
            if (lBookType == Book.BookType.ONLINE) {
                PageInfo pageInfo = readerView.getCurPageInfo();
                ReadRecord readRecord = pageInfo.getReadRecord();
                String chapterId = readerView.getHelper().getChapterId(readRecord.getChapterIndex());
                String title = readerView.getHelper().getChapterTitle(readRecord.getChapterIndex());
                AnalyticsUtil.onEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.newIntent(this, chapterId, title, book));
            } else if (lBookType == Book.BookType.EPUB || lBookType == Book.BookType.PDF || lBookType == Book.BookType.TXT
                    || lBookType == Book.BookType.PDFV2 || lBookType == Book.BookType.EBK2 || lBookType == Book.BookType.UMD) {
                String url = ServerHost.url("/client/community/home/");
                url = RespURLInfo.makeCheckTokenUrl(url, book.getBookID());
                startActivity(WebViewActivity.createIntent(this, book.getBookTitle(), url, false));
            } else {
                BookClub lBookClub = new BookClub(book.getBookID(), book.getBookDesc(), book.getBookTitle(), book.getBookCoverURL(), 0);

                lBookClub.setCartoon(book.isCartoonBook());

                startActivity(BookClubSpecialActivity.newCommentIntent(this, lBookClub, lBookClub.isCartoon()));
            }


            commentBadge.setVisibility(View.GONE);
        } else if (v == this.bottomMenuNight) {
            // Flips between day and night. Reader mode, the mode event, the style flag, the status
            // bar, the menu and the pages all follow.
            boolean inPigMode = "night".equals(ChannelManager.getInstance().getReadMode());
            AnalyticsUtil.onEvent("Read_Tabbar_Click", inPigMode ? "白天" : "黑夜");
            String str = inPigMode ? "day" : "night";
            ChannelManager.getInstance().setReadMode(str);
            sendEvent(new BaseEvent(Location.any, SettingService.EVENT_TYPE_55));
            readerStyle.setNight(!inPigMode);
            applyStatusBarColor();
            toggleBottomMenu();
            reloadPages(true);
        } else if (v == this.bottomContainer2) {
            toggleBottomMenu();
        } else if (v == this.bottomContainer) {
            toggleToolbar();
        } else if (v == this.bottomMenuTopLeft) {
            exitReading();
        } else if (v == this.moreSetting) {
            toggleToolbar();
            startActivity(BookReadSetting.createIntent(this, readerStyle, book));
        } else if (v == nextChapterView) {
            AnalyticsUtil.onEvent("Read_Schedule_Click", "下一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isLastChapter()) {
                ToastUtil.show(this, "当前已是最后一章");
            } else {


                ReadRecord r = readerView.getCurrentReaderRecord();
                if (r != null) {
                    openChapter(r.getChapterIndex() + 1);
                }

            }
        } else if (v == progressChapterPre) {
            AnalyticsUtil.onEvent("Read_Schedule_Click", "上一章");
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }
            if (readerView.getHelper().isFirstChapter()) {
                ToastUtil.show(this, "当前已是第一章");
            } else {


                ReadRecord r = readerView.getCurrentReaderRecord();
                if (r != null) {
                    openChapter(r.getChapterIndex() - 1);
                }

            }

        } else if (v == ttsExitView) {
            this.exitSpeakMode();
        } else if (v == ttsMenuLayout) {
            this.updateSettingsPanel(false, 0);
        } else if (v == this.buyButton3) {
            // Buy button. flag 1 is a zero-price book (download). flags 2 and 3 are a VIP with
            // free time (download), whole-book or not. flag 5 is paid chapters bought in batches.
            // A whole-book book for anyone else opens the buy dialog and returns.
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }


            VipInfo vipInfo = UserUtil.getVipInfo();
            int flag = -1;

            if (book.getBookScore() <= 0) {
                buyButton3.setImageResource(R.drawable.ic_book_read_download);
                AnalyticsUtil.onEvent("Read_Nav_Click", "批量下载");
                flag = 1;
            } else {
                if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    if (book.isNeedBuyAll()) {
                        AnalyticsUtil.onEvent("Read_Nav_Click", "批量下载");
                        buyButton3.setImageResource(R.drawable.ic_book_read_download);
                        flag = 2;
                    } else {
                        AnalyticsUtil.onEvent("Read_Nav_Click", "批量下载");
                        buyButton3.setImageResource(R.drawable.ic_book_read_download);
                        flag = 3;
                    }
                } else {
                    if (book.isNeedBuyAll()) {
                        AnalyticsUtil.onEvent("Read_Nav_Click", "整本购买");
                        buyButton3.setImageResource(R.drawable.ic_book_read_buy);
                        this.refreshBuyDialog(book);
                        return;
                    } else {
                        AnalyticsUtil.onEvent("Read_Nav_Click", "批量购买");
                        buyButton3.setImageResource(R.drawable.ic_book_read_buy);
                        flag = 5;
                    }
                }
            }

            if (book != null && book.isImportedBook()) {
                this.setBuyButtonVisible(false, "book.isImportedBook()");
            }

            // The batch panel opens for a zero-price online book; for a VIP only when the online
            // book is not whole-book; and always for flag 5.
            if (flag == 1 && book.getBookType() == Book.BookType.ONLINE) {
                this.startBatchBuy();
            } else if (flag == 2 || flag == 3) {
                if (!book.isNeedBuyAll() && book.getBookType() == Book.BookType.ONLINE) {
                    this.startBatchBuy();
                }
            } else if (flag == 5) {
                this.startBatchBuy();
            }
        }
    }

    /**
     * Remembers batch_buy so that a recharge finished meanwhile resumes a batch purchase in
     * executeEvent. It then refreshes the balance and closes the whole-book sheet and the menu.
     */
    private void startBatchBuy() {
        setLastBuyType(LastBuyType.batch_buy);
        refreshUserBalance();
        if (buyDialogView.getVisibility() == View.VISIBLE) {
            buyDialogView.setVisibility(View.GONE);
        }
        this.toggleBottomMenu();
    }

    /**
     * Chapter 0, page 0, character 0 of the current book.
     */
    private ReadRecord createStartRecord() {
        ReadRecord record = new ReadRecord();
        record.setBookId(book.getBookID());
        record.setPageIndex(0);
        record.setChapterIndex(0);
        record.setCharOffset(0);
        return record;
    }

    /**
     * Ends speech fully: the engine is destroyed, the chosen speaker forgotten and the panel
     * hidden (-1 hides it). The highlight is cleared, and the timer is stopped and reset.
     */
    void exitSpeakMode() {
        ttsActive.set(false);
        if (ttsHelper != null) {
            ttsHelper.stop();
            ttsHelper.destroy();
            ttsHelper = null;
        }
        this.bookKey = null;
        updateSettingsPanel(true, -1);

        if (readerView != null) {
            readerView.resetSelectView();
        }

        // The timer listener is removed before stopTimer unchecks the timer buttons, so those
        // changes do not reach onCheckedChanged.
        ttsTimerGroup.setOnCheckedChangeListener(null);


        stopTimer(true);

    }

    /**
     * Touches on the theme grid go to the activity's own onTouchEvent, and its result tells the
     * grid whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Picking a theme selects only that item and stores its id in the style. If night mode was on
     * it switches back to day, with the day brightness bar. The pages then reload in the new
     * colors.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
        super.onItemClick(parent, view, position, index);

        if (parent == this.fontThemeGrid) {
            String styleId = themeAdapter.getItem(position).getData().getId();
            for (AdapterItem<FontTheme, FontThemeState> item : themeAdapter.getItems()) {
                boolean checked = item.getData().getId().equals(styleId);
                item.getState().setSelected(checked);
            }
            readerStyle.setThemeId(styleId);
            if (isNightMode()) {
                ChannelManager.getInstance().setReadMode("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_TYPE_55));
                dayBrightnessBar.setVisibility(View.VISIBLE);
                nightBrightnessBar.setVisibility(View.GONE);
            }
            this.reloadPages(true);

            themeAdapter.notifyDataSetChanged();
            AnalyticsUtil.onEvent("Read_Setting_Used", "背景_" + themeAdapter.getItem(position).getData().getName());


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        // Only user drags count. Auto-brightness is turned off, and the mask alpha follows the
        // position: 0 gives 0.5, 100 gives 0. The other bar mirrors the value.
        if (seekBar == this.dayBrightnessBar || seekBar == this.nightBrightnessBar) {
            if (fromUser) {
                if (ScreenBrightnessUtil.isAutoMode(this.getContentResolver())) {
                    ScreenBrightnessUtil.stopAutoMode(this);
                }
                progress = Math.max(seekBar.getProgress(), 0);
                popupMaskView.setAlpha(0.5f - progress * 0.005f);
                if (seekBar == nightBrightnessBar) {
                    dayBrightnessBar.setProgress(progress);
                } else if (seekBar == dayBrightnessBar) {
                    nightBrightnessBar.setProgress(progress);
                }
            }

        } else if (seekBar == this.progressSeekBar || seekBar == this.nightProgressSeekBar) {
            // The dragged percent, at most 99, is kept in lastSpeakState and shown; the jump
            // happens on release in onStopTrackingTouch.
            if (fromUser) {
                lastSpeakState.set(Math.min(99, seekBar.getProgress()));
                progressPercentText.setText(lastSpeakState.get() + "%");
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Writes the system brightness (this needs write-settings permission) and reads it back. When
     * the stored value is within 1..255, value / 255 is applied to this window. Example: 128 gives
     * about 0.502.
     */
    private void setScreenBrightness(int value) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        int tmpInt = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (tmpInt >= 1 && tmpInt <= 255) {
            float tmpFloat = (float) tmpInt / 255;
            lp.screenBrightness = tmpFloat;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar _seekBar) {
        if (_seekBar == this.progressSeekBar || _seekBar == this.nightProgressSeekBar) {
            // No drag recorded (-1) means there is nothing to jump to.
            if (lastSpeakState.get() == -1) {
                return;
            }
            // The dragged percent becomes a page item and offset in the current chapter. The view
            // jumps there, loads the page, speaks it and updates the title.
            ReadRecord readRecord = getRecordByProgress(lastSpeakState.get(), readerView.getHelper());
            if (readRecord != null) {
                try {
                    readerView.getHelper().jumpTo(readRecord);
                    readRecord.setFrom(tag);
                    readerView.loadCurPageInfoByFirst();
                    speakCurrentPage();
                    this.updateChapterTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            hintView.setVisibility(View.VISIBLE);

        } else if (_seekBar == this.ttsSpeedSeekBar || _seekBar == this.nightTtsSpeedSeekBar) {
            // The speed is saved and applied; refreshTtsPage restarts the current paragraph so the
            // new speed is heard.
            AnalyticsUtil.onEvent("Read_Schedule_Click", "拖动");
            int speed = _seekBar.getProgress();
            UserUtil.saveTtsSpeed(speed);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(speed);
                refreshTtsPage();
            }
        } else if (_seekBar == this.dayBrightnessBar || _seekBar == this.nightBrightnessBar) {
            UserUtil.saveMaskAlpha(popupMaskView.getAlpha());
        }

    }

    // Maps a percentage of the whole text to an item index and a character offset within that item.
    public static ReadRecord getRecordByProgress(float progress, ReaderHelper readerHelper) {
        // Values over 100 are capped; the result is computed within the helper's current chapter
        // items.
        if (progress > 100) {
            progress = 100;
        }
        ReadRecord readerRecord = null;
        if (readerHelper != null) {
            final ArrayList<PageItem> pageItems = readerHelper.getChapterItems();
            readerRecord = readerHelper.getReadRecord();
            // Without a record, a new one at page 0 for the helper's book is used; its chapter is
            // left unset.
            if (readerRecord == null) {
                readerRecord = new ReadRecord();
                readerRecord.setPageIndex(0);
                readerRecord.setBookId(readerHelper.getBook().getBookID());
            }
            if (pageItems != null && pageItems.size() != 0) {
                // Example: items of 100, 200 and 300 characters at 50% give a target of 300. The
                // running totals are 100, then 300, so item 1 matches with offset 200 - (300 -
                // 300) = 200. At 0% item 0 matches with offset 0.
                int chapterLength = 0;
                for (PageItem item : pageItems) {
                    chapterLength += item.getText().length();
                }
                chapterLength = (int) ((progress / 100) * chapterLength);
                int totalLen = 0;
                int i = 0;
                for (PageItem item : pageItems) {
                    totalLen += item.getText().length();
                    if (totalLen >= chapterLength) {
                        readerRecord.setPageIndex(i);
                        readerRecord.setCharOffset(item.getText().length() - (totalLen - chapterLength));
                        break;
                    }
                    i++;
                }
            }
        }

        return readerRecord;


    }


    /**
     * Called by the view, possibly off the UI thread. When checkRunOnUI throws, the same title and
     * speech work is posted instead. In both cases the finally posts the reward-page event, a
     * reading-time checkpoint, a fresh idle timer and the comment count.
     */
    @Override
    public void onPageLoaded() {
        try {
            super.checkRunOnUI();
            this.updateChapterTitle();
            speakCurrentPage();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        PageInfo pageInfo = readerView.getCurPageInfo();
                        if (pageInfo != null && pageInfo.isRewardPage()) {
                            AnalyticsUtil.onEvent("Read_Reward_PV", book.getBookTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveReadTime();
                    scheduleIdleMessage();
                    loadChapterComments(false);
                }
            });
        }
    }

    /**
     * A checkpoint that writes to the read log only once 120 s have been collected.
     */
    private void saveReadTime() {
        updateReadTime(0);
    }

    // Adds the seconds read since the last call (at most 120 per call) and stores them
    // once 120 seconds are collected, or on every call when totalPark is 1.
    private void updateReadTime(int totalPark) {
        synchronized (lastOpenTime) {

            long lastTime = this.lastOpenTime.get();
            if (lastTime > 0) {
                long now = System.currentTimeMillis();
                long seconds = Math.abs(now - lastTime);
                // Example: 75 s since the checkpoint adds 75; a ten-minute gap adds only 120. With
                // totalPark 1 any amount is written, even 0.
                speakProgress += Math.min((int) (seconds / 1000), 120);
                this.lastTime.addAndGet(Math.min(seconds, 120));
                String now2 = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                boolean needSave = speakProgress >= 120;
                if (totalPark == 1) {
                    needSave = speakProgress >= 0;
                }
                if (needSave) {
                    ReadLog.saveReadLog2(new ReadTimeItem(book.getBookID(), speakProgress, now2), true);
                    speakProgress = 0;
                }
                // The checkpoint moves to now whether or not anything was written.
                this.lastOpenTime.set(now);
            }
        }
    }

    /**
     * -1 closes a visible loading panel after 1 s and 2 closes it at once. Other values leave it.
     */
    @Override
    public void onLoadFinished(long chapterIndex) {
        LogUtil.i(tag, "onLoadFinished(" + chapterIndex + ")");
        if (chapterIndex == -1) {
            if (chapterPanel.getVisibility() == View.VISIBLE) {
                sendEmptyMessageDelayed(SettingService.EVENT_TYPE_30, 1000);
            }
        } else if (chapterIndex == 2) {
            if (chapterPanel.getVisibility() == View.VISIBLE) {
                sendEmptyMessage(SettingService.EVENT_TYPE_30);
            }
        }
    }

    /**
     * The view asks for a page turn, and it is done through a simulated tap.
     */
    @Override
    public void onTurnPage(boolean isNext) {
        simulatePageTurn(isNext);
    }

    /**
     * Same UI-thread fallback as onPageLoaded: when checkRunOnUI throws, the toggle is posted
     * instead.
     */
    @Override
    public void onToggleMenu() {
        try {
            super.checkRunOnUI();
            this.toggleBottomMenu();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    toggleBottomMenu();
                }
            });
        }
    }

    /**
     * Like onPageLoaded, but without the reward event or the idle timer.
     */
    @Override
    public void onChapterLoaded() {
        try {
            super.checkRunOnUI();
            this.updateChapterTitle();
            speakCurrentPage();
        } catch (Exception e) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    try {
                        updateChapterTitle();
                        speakCurrentPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } finally {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    saveReadTime();
                    loadChapterComments(false);
                }
            });
        }
    }



    View topMenuLayout;
    View bottomMenuTitleLayout;
    ScrollView scrollView2;
    SeekBar nightFontSizeSeekBar;
    View fontPanel;
    TextView speakerName4;
    RadioGroup speakerGroup;
    RadioGroup timerGroup;
    View bottomBar3;
    View defaultArea;
    ImageView moreView;
    ViewGroup readerContainer;
    SeekBar nightBrightnessSeekBar;
    TextView currentChapter;

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // Recharge finished. For a pending whole-book or batch purchase, a source record with the
        // gold and money from the event is submitted (pay type 4 or 2). The buy sheet closes and
        // the balance reloads, and once the user's purchases have synced, the interrupted purchase
        // goes on.
        if (event.getWhat() == SettingService.EVENT_TYPE_1) {// recharge finished
            postRunOnUi(new UITask(this, event) {

                @Override
                public void run() {
                    try {
                        BaseEvent be = (BaseEvent) getData();
                        if (be != null) {
                            Map extras = be.getExtra();
                            if (extras != null) {
                                int payType;
                                if (lastBuyType == LastBuyType.zenben_buy) {
                                    payType = 4;
                                } else if (lastBuyType == LastBuyType.batch_buy) {
                                    payType = 2;
                                } else {
                                    payType = -1;
                                }
                                if (payType != -1) {
                                    TempUserSourceParam param = TempUserSourceParam.createByRecharge(book.getBookID(), payType + "");
                                    // Parse errors are caught below, so the sheet still closes and
                                    // the purchase resumes.
                                    param.setGold(Integer.parseInt((String) extras.get("_gold_")));
                                    param.setMoney(Float.parseFloat((String) extras.get("_money_")));
                                    SFHelper.submit(param);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        hideBuyDialog();
                        refreshGoldViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User user = UserUtil.getLoginUser();
                    if (user != null) {
                        new LoadUserBuyTask(getContext(), user.getUserID()) {

                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                setLoadingState(true, "executeEvent->SyncUserGoldNumTask");
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                setLoadingState(false, "executeEvent->SyncUserGoldNumTask");
                                // continue the purchase that was interrupted by the recharge
                                if (lastBuyType == LastBuyType.zenben_buy) {
                                    // zenben_buy resumes the whole-book purchase at the current
                                    // record; batch_buy resumes the batch at the remembered
                                    // chapter.
                                    buyBook(book, readerView.getCurrentReaderRecord());
                                } else {
                                    if (lastBuyType == LastBuyType.batch_buy) {
                                        batchBuy(batchBuyChapterId);
                                    }
                                }
                            }

                        }.execute();
                    }
                }

            });

        } else if (event.getWhat() == SettingService.EVENT_TYPE_23) {// new reader style
            // New style: it is saved, then on the UI thread the background, brightness and text
            // style are applied. Speech is paused and restarted on the current page.
            ReaderStyle readerStyleOfNew = (ReaderStyle) event.getData();
            if (readerStyleOfNew == null) {
                LogUtil.w(tag, "executeEvent(),style is null");
            } else {
                setReaderStyle(readerStyleOfNew);
                try {
                    readerStyleDao.saveReaderStyle(readerStyle);// serialize style to db
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (readerView.getHelper() != null) {// reader page helper is ok
                                if (readerStyle != null) {
                                    ChannelManager.getInstance().applyBackground(getGlobalView());
                                    ChannelManager.getInstance().applyBrightness(getGlobalView());
                                    readerView.updateReaderStyle(readerStyle.getTextStyle(), true);
                                }
                                pauseTts();
                                speakCurrentPage();
                                updateChapterTitle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (event.getWhat() == SettingService.EVENT_TYPE_14) {
            // A user change refreshes that user's data when the id is not empty.
            User user = UserUtil.getLoginUser();
            if (user != null) {
                String userID = user.getUserID();
                if (!StringUtil.isEmpty(userID)) {
                    refreshUserInfo(userID);
                }
            }
        }

    }

    /**
     * One column per theme in a single row. Example at 1080 px wide with 25 dp = 75 px: a column
     * is 1005 / 4 - 15 = 236 px, and 6 themes give 236 * 6 + 75 = 1491 px.
     */
    private void setupThemeGrid() {
        String theme = readerStyle.getThemeId();
        this.themeAdapter = new FontThemeAdapter(this);
        for (FontTheme fontTheme : ThemeManager.getFontThemes()) {
            boolean isCurrent = fontTheme.getId().equals(theme);
            this.themeAdapter.addItem(fontTheme, new FontThemeHolder(isCurrent));
        }
        this.fontThemeGrid.setAdapter(themeAdapter);
        this.fontThemeGrid.setOnItemClickListener(this);
        this.fontThemeGrid.setOnTouchListener(this);
        int dropCount = themeAdapter.getCount();
        int space = ScreenUtil.dip2px(this, 25);
        int expectedWidth = SupperApplication.getScreenWidth() - space;
        int columnWidth = expectedWidth / 4 - (space / 5);
        int totalWidth = columnWidth * dropCount + space;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.fontThemeGrid.getLayoutParams();
        if (layoutParams == null) {
            // -1 is MATCH_PARENT, the height used when the grid has no layout params yet.
            layoutParams = new LinearLayout.LayoutParams(totalWidth, -1);
        } else {
            layoutParams.width = totalWidth;
        }

        this.fontThemeGrid.setLayoutParams(layoutParams);
        this.fontThemeGrid.setColumnWidth(columnWidth);
        this.fontThemeGrid.setHorizontalSpacing(0);
        this.fontThemeGrid.setStretchMode(GridView.NO_STRETCH);
        this.fontThemeGrid.setNumColumns(dropCount);

    }

    /**
     * Shows or hides the bottom menu. A hidden menu means full screen, immersive flags and margin
     * 0; a shown menu means a normal screen with the status-bar margin.
     */
    private void toggleBottomMenu() {
        int visibility = this.bottomContainer2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        this.bottomContainer2.setVisibility(visibility);
        if (this.book != null && this.book.getBookType() != Book.BookType.ONLINE) {
            // A zero-price book that is not online never shows the buy button.
            if (this.book.getBookScore() == 0f) {
                setBuyButtonVisible(false, "toggleForBottomMenuLayout()");
            }
        }
        if (currentTab == 0) {
            if (visibility == View.VISIBLE) {
                SeekBar seekBar = ReaderStyle.isNight() ? this.nightProgressSeekBar : this.progressSeekBar;
                int progress = seekBar.getProgress();
                if (progress >= 100) {
                    progress = 100;
                }
                this.progressPercentText.setText(progress + "%");
                if (this.hintView.getVisibility() != View.VISIBLE) {
                    // An invisible hint keeps its space until the fade-in makes it visible.
                    this.hintView.setVisibility(View.INVISIBLE);
                }
                sendEmptyMessageDelayed(SettingService.EVENT_TYPE_28, 300);
            }
        }
        // The progress bar for the current mode is shown and the other hidden.
        updateProgressViews();
        boolean dis = this.bottomContainer2.getVisibility() == View.VISIBLE ? false : true;
        try {
            if (dis) {
                enableFullscreen();
                setImmersiveStatusBar();
                setBottomMenuMargin(0);
            } else {
                disableFullscreen();
                setBottomMenuMargin(bottomMargin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the style panel and shows the brightness bar that matches the mode.
     */
    private void toggleToolbar() {
        int visibility = this.bottomContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        this.bottomContainer.setVisibility(visibility);
        updateBottomMenuLayout();
    }

    /**
     * @param isshow 0 toggles the panel, 1 shows it, any other value hides it
     */
    private void updateSettingsPanel(boolean force, int isshow) {
        // When the panel shows, the speakers reload, the play icon follows isSpeaking, the icons
        // are tinted for night, and the timer listener removed by exitSpeakMode is restored. force
        // reloads the speakers even when the panel is hidden.
        int visible = View.GONE;
        if (isshow == 0) {
            if (ttsMenuLayout.getVisibility() == View.VISIBLE) {
                visible = View.GONE;
            } else {
                visible = View.VISIBLE;
            }
        } else if (isshow == -1) {
        } else if (isshow == 1) {
            visible = View.VISIBLE;
        }
        this.ttsMenuLayout.setVisibility(visible);
        if (visible == View.VISIBLE) {
            loadSpeakers();
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                playPauseImage.setImageResource(R.drawable.yunyin_pause);
            } else {
                playPauseImage.setImageResource(R.drawable.yunyin_play);
            }
            int col = getResources().getColor(R.color.col_353C46);
            if (ReaderStyle.isNight()) {
                col = getResources().getColor(R.color.ls_b_r_img_col_night);
            }
            playPauseImage.setColorFilter(col);
            ttsPrevChapterImage.setColorFilter(col);
            ttsNextChapterImage.setColorFilter(col);
            ttsTimerGroup.setOnCheckedChangeListener(this);
        }
        updateFontSeekBars();
        if (visible != View.VISIBLE) {
            if (force) {
                loadSpeakers();
            }
        }
    }

    /**
     * Returns RESULT_OK and drops the speech engine before deciding how to leave.
     */
    private void exitReading() {
        setResult(RESULT_OK);
        if (this.ttsHelper != null) {
            this.ttsHelper.release();
            this.ttsHelper = null;
        }
        // An online book not on the shelf is added without asking once the user has agreed for
        // another book in this run; otherwise a dialog asks. All other cases just finish.
        if (this.book != null && (this.book.getBookType() == Book.BookType.ONLINE)) {
            if (bookDbStatus == BookDBStatus.unexists) {
                if (getAutoAddBooks().size() > 0) {
                    addToShelfAndExit(true);
                } else {
                    SupperActivity.showConfirmDialog(this, "提示", "喜欢本书就放入书架吧！", null, new ProxyOnClickListener.DialogCallBack() {

                        @Override
                        public void onOK(Bundle arg0) {
                            addToShelfAndExit(true);
                        }

                        @Override
                        public void onCancel(Bundle arg0) {
                            finishWithoutSaving();
                        }

                    });
                }

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Ids of the books added to the shelf from the reader in this run. Once the user has agreed to
     * add one, the next unshelved book is added on exit without asking again.
     */
    private static final List<String> autoAddBooks = new ArrayList<String>();

    public static List<String> getAutoAddBooks() {
        return autoAddBooks;
    }

    /** Puts the book on the shelf (local and, for a user, the server shelf), then finishes when asked. */
    private void addToShelfAndExit(final boolean finish) {
        // Without a book there is nothing to add; only the finish request is honored.
        if (book == null) {
            if (finish) {
                finish();
            }
            return;
        }
        new AddToShelfTask(this, book, true) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                // Only a TRUE result marks the book as on the shelf and joins it to the auto-add
                // list.
                if (Boolean.TRUE.equals(o)) {
                    setBookDbStatus(BookDBStatus.exists);
                    if (!autoAddBooks.contains(book.getBookID())) {
                        autoAddBooks.add(book.getBookID());
                    }
                    ToastUtil.show(getApplicationContext(), "《" + book.getBookTitle() + "》已加入书架");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                ToastUtil.show(getApplicationContext(), "加入书架失败");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // The shelf refresh and finish run here, so the reader closes whether adding
                // worked or not.
                super.onFinally();
                BookShelfFragment.sendRefreshEvent();
                if (finish) {
                    finish();
                }
            }
        }.execute();
    }

    /** Leaves the reader without putting the book on the shelf. */
    private void finishWithoutSaving() {
        finish();
    }

    /**
     * The back button sits in the menu's title bar: while it shows, the menu is closed; with the menu
     * already closed, BACK leaves the reader.
     */
    private void hideBottomMenuTopLeft() {
        if (bottomMenuTopLeft.isShown()) {
            toggleBottomMenu();
        } else {
            exitReading();
        }
    }

    /**
     * Only the progress bar for the current mode is visible; the two bars share one value.
     */
    private void updateProgressViews() {
        boolean nightMode = isNightMode();
        this.nightIcon.setSelected(nightMode);
        if (nightMode) {
            this.progressSeekBar.setVisibility(View.GONE);
            this.nightProgressSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.progressSeekBar.setVisibility(View.VISIBLE);
            this.nightProgressSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the day or night brightness bar, matching the mode.
     */
    private void updateBottomMenuLayout() {
        if (isNightMode()) {
            this.dayBrightnessBar.setVisibility(View.GONE);
            this.nightBrightnessBar.setVisibility(View.VISIBLE);
        } else {
            this.dayBrightnessBar.setVisibility(View.VISIBLE);
            this.nightBrightnessBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the day or night speech speed bar, matching the mode.
     */
    private void updateFontSeekBars() {
        if (isNightMode()) {
            this.ttsSpeedSeekBar.setVisibility(View.GONE);
            this.nightTtsSpeedSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.ttsSpeedSeekBar.setVisibility(View.VISIBLE);
            this.nightTtsSpeedSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Negative margins become 0, and a margin above half the screen height becomes 50. With a 1920
     * px screen, 1000 becomes 50 and 72 stays 72.
     */
    private void setBottomMenuMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        int tmpMax = SupperApplication.getScreenHeight();
        if (tmpMax > 0) {
            if (margin > tmpMax / 2) {
                margin = 50;
            }
        }
        View contentLayout = this.bottomContainer2;
        if (contentLayout != null) {
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (lp != null) {
                lp.setMargins(0, margin, 0, 0);
                contentLayout.setLayoutParams(lp);
            }
        }
    }

    private void decreaseFontSize() {
        int currentFontSize = readerStyle.getFontSize();
        // 30 is the floor. At the floor fontSizeDecreaseView is disabled and nothing is reloaded; otherwise a
        // step that would pass 30 stops at 30.
        if (currentFontSize <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            // The disabled state lasts until the next reloadPages, which enables both size buttons
            // again.
            this.fontSizeDecreaseView.setEnabled(false);
            return;
        }
        this.fontSizeIncreaseView.setEnabled(true);
        currentFontSize -= ReaderStyle.FONT_SIZE_STEP;
        if (currentFontSize < 30) {
            currentFontSize = 30;
        }
        readerStyle.setFontSize(currentFontSize);
        reloadPages(true);
    }

    private void increaseFontSize() {

        int currentFontSize = readerStyle.getFontSize();
        // At MAX_FONT_SIZE fontSizeIncreaseView is disabled and nothing is reloaded; otherwise the step is
        // clamped to the maximum.
        if (currentFontSize >= ReaderStyle.MAX_FONT_SIZE) {
            ToastUtil.show(this, "已经是最大字体");
            // As with the floor: the button stays disabled until the next reloadPages.
            this.fontSizeIncreaseView.setEnabled(false);
            return;
        }
        this.fontSizeDecreaseView.setEnabled(true);
        currentFontSize += ReaderStyle.FONT_SIZE_STEP;
        if (currentFontSize > ReaderStyle.MAX_FONT_SIZE) {
            currentFontSize = ReaderStyle.MAX_FONT_SIZE;
        }
        readerStyle.setFontSize(currentFontSize);
        reloadPages(true);
    }

    private void reloadIfNeeded(boolean shouldReset) {
        if (!shouldReset) {
            return;
        }
        reloadPages(true);
    }

    /**
     * Reapplies the style to the helper, repaints the background and title, then lays out the
     * current page again. The size buttons are disabled meanwhile so taps cannot pile up reloads;
     * the finally enables them even when loading fails.
     */
    private void reloadPages(boolean shouldRestart) {
        setFontButtonsEnabled(false);
        try {
            this.readerView.getHelper().applyStyle(readerStyle);
            updateBackground();
            updateChapterTitle();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            this.readerView.loadCurPageInfo(shouldRestart);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setFontButtonsEnabled(true);
        }
    }

    private void setFontButtonsEnabled(boolean enabled) {
        this.fontSizeDecreaseView.setClickable(enabled);
        this.fontSizeIncreaseView.setClickable(enabled);
        this.fontSizeDecreaseView.setEnabled(enabled);
        this.fontSizeIncreaseView.setEnabled(enabled);
    }

    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            super.hideSoftInput(view.getWindowToken());
            this.loading = false;
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // -3 is the retry posted by updateProgress; it runs only once the page has a position.
        if (msg.what == -3) {
            PageInfo pageInfo = this.readerView.getCurPageInfo();
            if (pageInfo != null) {
                if (pageInfo.getPagePosition() != null) {
                    updateProgress(pageInfo, "2");
                }
            }
        } else if (msg.what == -1) {// -1 restore status bar
            this.setImmersiveStatusBar();
        } else if (msg.what == -2) {
            this.removeMessage(msg.what);
        } else if (msg.what == SettingService.EVENT_TYPE_28) {
            AnimationUtil.fadeIn(this.hintView, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hintView.setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(SettingService.EVENT_TYPE_27, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            }, 1000l);
        } else if (msg.what == SettingService.EVENT_TYPE_27) {
            AnimationUtil.fadeOut(this.hintView, new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hintView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            }, 1000l);
        } else if (msg.what == SettingService.EVENT_TYPE_26) {
            // EVENT_TYPE_26 comes from CountdownTask: the timer button shows the remaining mm:ss.
            RadioButton obj = getTimerButton(msg.arg1);
            if (obj != null) {
                obj.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.EVENT_TYPE_29) {
            // EVENT_TYPE_29 means time is up: the label goes back to its minutes and speech mode
            // ends.
            RadioButton obj = getTimerButton(msg.arg1);
            if (obj != null) {
                obj.setText(msg.arg1 + "分钟");
            }
            if (this.ttsHelper != null) {
                exitSpeakMode();
            }
        } else if (msg.what == SettingService.EVENT_TYPE_30) {
            setLoadingState(false, "WHAT_CLOSE_DIALOG");
        } else if (!clockRunning) {
            this.removeMessage(SettingService.EVENT_TYPE_24);
        } else if (msg.what == SettingService.EVENT_TYPE_24) {
            String clock = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            clockText.setText(clock);
            removeMessage(SettingService.EVENT_TYPE_24);
            sendEmptyMessageDelayed(SettingService.EVENT_TYPE_24, 45000l);
        } else if (msg.what == SettingService.EVENT_TYPE_25) {
            // EVENT_TYPE_25 arrives 3 s after initTts. If the engine is still not ready, a long
            // toast says the speech service failed to start.
            if (ttsHelper != null) {
                if (!ttsHelper.isReady()) {
                    ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Updates the title, clock and progress for the current record; with no record nothing
     * happens.
     */
    private void updateChapterTitle() {
        ReadRecord record = this.readerView.getCurrentReaderRecord();
        if (record != null) {
            try {
                // A negative chapter index is corrected to 0 in the record itself.
                if (record.getChapterIndex() < 0) {
                    record.setChapterIndex(0);
                }
                ChapterInfo chapter = chapterList.get(record.getChapterIndex());
                String tmpTitle = chapter.getTitle();
                boolean isEmpty = tmpTitle == null ? true : (tmpTitle.trim().length() == 0);
                if (!isEmpty) {
                    tmpTitle = tmpTitle.trim();
                    tmpTitle = tmpTitle.replace("\r", "");
                    tmpTitle = tmpTitle.replace("\n", "");
                }
                this.chapterTitleText.setText(tmpTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Queued without removing the pending one; the EVENT_TYPE_24 handler removes
            // duplicates when it runs. Errors from the list above only skip the title.
            sendEmptyMessageDelayed(SettingService.EVENT_TYPE_24, 45000l);
            updateProgress((PageInfo) null, "1");
            onPageShown();
        }
    }

    /**
     * Each chapter takes an equal share of the book, and the share read within the chapter is
     * measured by the text length of its page items. For example, with 10 chapters and chapter 3,
     * minNum = 30 and percentOfChapter = 10. With items of 100, 200 and 300 characters and end
     * index 1, curNum = 100 + 200 = 300 and totalNum = 600, so the book is at 30 + 10 * 300 / 600
     * = 35 and the chapter at 50.
     */
    private void updateProgress(PageInfo curPageInfo, String posFrom) {
        ReadRecord record = this.readerView.getCurrentReaderRecord();
        if (record != null) {
            try {
                if (curPageInfo == null) {
                    curPageInfo = this.readerView.getCurPageInfo();
                }

                int chapterSize = chapterList.size();
                int curChapterIndex = record.getChapterIndex();
                // When the page has a position, its chapter is used instead of the record's.
                if (curPageInfo != null && curPageInfo.getPagePosition() != null) {
                    curChapterIndex = curPageInfo.getPagePosition().getChapterIndex();
                }
                double minNum = curChapterIndex * 100.0 / chapterSize;
                double percentOfChapter = (curChapterIndex + 1) * 100.0 / chapterSize - minNum;

                int curNum = 0;
                int totalNum = 0;

                List<PageItem> tmpList = this.readerView.getHelper().getPageItems(curChapterIndex);

                // End item of the page: from the page position when there is one, else from the
                // helper, falling back to the current page's end index when that is 0.
                int tmpEndShowableIndex = Math.max(this.readerView.getHelper().getEndShowableIndex(), 0);
                if (curPageInfo != null && curPageInfo.getPagePosition() != null) {
                    tmpEndShowableIndex = Math.max(curPageInfo.getPagePosition().getEndShowableIndex(), 0);
                    LogUtil.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
                } else {
                    if (tmpEndShowableIndex == 0) {
                        tmpEndShowableIndex = this.readerView.getHelper().getCurrentPage().getEndIndex();
                    }
                    LogUtil.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
                    // Called from updateChapterTitle ("1") before the page has a position: -3
                    // retries after 500 ms with "2", which does not post again.
                    if ("1".equals(posFrom)) {
                        // the page is not laid out yet, try again shortly
                        this.sendEmptyMessageDelayed(-3, 500);
                    }

                }
                int indexNum = 0;
                for (PageItem pageInfo : tmpList) {
                    String s = pageInfo.getText();
                    int temp_curNum = s.length();
                    totalNum += temp_curNum;
                    if (indexNum == tmpEndShowableIndex) {
                        curNum = totalNum;
                    }
                    indexNum++;

                }

                // An end index past the last item leaves curNum 0, and the whole chapter then
                // counts as read.
                if (curNum == 0) {
                    curNum = totalNum;
                }
                double highProgress = percentOfChapter * curNum / totalNum;

                int curProgressOfChapter = Math.min((int) (curNum * 100.0F / totalNum), 100);

                // A pending drag value replaces the computed chapter percent once.
                if (lastSpeakState.get() != -1) {
                    curProgressOfChapter = lastSpeakState.get();
                } else {
                    if (lastChapterIndex != curChapterIndex && lastChapterIndex != -1) {
                        if (curChapterIndex > lastChapterIndex) {
                        }
                    }
                }
                this.progressSeekBar.setProgress(curProgressOfChapter);
                this.nightProgressSeekBar.setProgress(curProgressOfChapter);
                this.progressPercentText.setText(curProgressOfChapter + "%");
                lastSpeakState.set(-1);
                double proStr = (minNum + highProgress);
                if (proStr > 100) {
                    proStr = 100;
                }

                Float f = NumberUtil.formatNumber(proStr);

                String global_proStr = f.toString();
                LogUtil.e(tag, "proStr=" + global_proStr + ",pb=" + this.progressSeekBar.getProgress() + ",curProgressOfChapter=" + curProgressOfChapter + ",oldChapterIndex=" + lastChapterIndex + ",newChapterIndex=" + curChapterIndex + ",curPage=" + curNum + ",totalPage=" + totalNum);
                lastChapterIndex = curChapterIndex;

                // With a page, the book percent is shown and written into the record. Without one,
                // the book's saved progress is shown when there is any.
                if (curPageInfo != null) {
                    global_proStr = formatPercent(global_proStr);
                    this.globalProgressView.setText(global_proStr + "%");
                    record.setBookProgress(f.floatValue());
                    record.setChapterProgress((float) curProgressOfChapter);
                } else {
                    ReadRecord tmpRecord = ReadProgressManager.getReadRecord(book.getBookID());
                    if (tmpRecord != null) {
                        global_proStr = formatPercent(tmpRecord.getBookProgress() + "");
                        this.globalProgressView.setText(global_proStr + "%");
                    } else {
                        global_proStr = formatPercent(global_proStr);
                        this.globalProgressView.setText(global_proStr + "%");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cuts the decimal part of a number string to at most two digits.
     */
    private static String formatPercent(String global_proStr) {
        if (StringUtil.isNotEmpty(global_proStr)) {
            // Truncated, not rounded: "35.1234" becomes "35.12", "12.999" becomes "12.99", and
            // "35" (no dot) stays as it is.
            String[] tmpArr = global_proStr.split("[.]");
            if (tmpArr.length > 1) {

                int maxLen = 2;
                String tstr = tmpArr[1];
                if (StringUtil.isNotEmpty(tstr)) {
                    if (tstr.length() > maxLen) {
                        tstr = tstr.substring(0, maxLen);
                    }
                }
                global_proStr = tmpArr[0] + "." + tstr;
            }
        }
        return global_proStr;
    }

    private void onPageShown() {
    }

    /**
     * Adds a bookmark at the current record with the page text and the chapter title. Nothing
     * happens before a record exists, and a failure reading the page text leaves the text empty.
     */
    private void addBookToShelf() {

        try {
            final ReadRecord currentRecord = readerView.getCurrentReaderRecord();
            if (currentRecord != null) {
                String line = "";
                try {
                    line = readerView.getCurPageInfo().getText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String chapterTitle = chapterList.get(currentRecord.getChapterIndex()).getTitle();
                new AddBookMarkTask(BookReadingActivityNew.this, currentRecord, book.getBookID(), chapterTitle, line) {

                    @Override
                    protected void onSuccess(Object result) throws Exception {
                        onAdded((Boolean) result);
                    }

                    protected void onAdded(Boolean result) throws Exception {
                        ToastUtil.show(BookReadingActivityNew.this.getApplicationContext(), "添加成功");
                    }

                }.execute();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    View headerView;

    View footerView;

    TextView speakerName;

    ImageView bookReadingMenuIconTts;

    /**
     * Speaks the current page's paragraph queue when the engine is ready. An empty queue on a page
     * marked last goes to startSpeaking with null, which hands over to onTtsError to move on.
     */
    private void speakCurrentPage() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = pageInfo.getSpeechQueue();
            if (queue != null && queue.size() > 0) {
                speakQueue(queue);
            } else if (pageInfo.isLastPage()) {
                startSpeaking(null, true);
            }
        }
    }

    /**
     * Speaks from the current position only when the engine has already started; otherwise the
     * queue is only set.
     */
    private void speakQueue(Queue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            startSpeaking(queue, ttsHelper.isStarted());
        }
    }

    /**
     * Stops and starts again at the current page's queue. An empty queue leaves the engine
     * stopped.
     */
    private void restartSpeech() {

        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.stop();
            PageInfo pageInfo = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = pageInfo.getSpeechQueue();
            if (queue != null && queue.size() > 0)
                this.startSpeaking(pageInfo.getSpeechQueue(), true);
        }

    }

    private void startSpeaking(Queue<PageInfoPositionRecord> queue,
                               boolean readFromCurrentPosition) {

        if (this.ttsHelper == null || ttsHelper.isReady() == false) {
            return;
        }

        // A missing or empty queue is treated like a finished utterance, so onTtsError moves on.
        if (queue == null || queue.size() == 0) {
            onTtsError(null, this);
            return;
        }

        ttsActive.set(true);

        ttsHelper.setQueue(queue);

        // Highlights the current paragraph and speaks. 0 is success, 21001 opens the install
        // dialog, and other codes become a toast.
        if (readFromCurrentPosition) {

            readerView.reDraw(ttsHelper.getCurrentRecord());

            int code = ttsHelper.speak();

            if (code != 0) {
                // 21001: the speech component is not installed
                if (code == 21001) {
                    TTSHelper.showInstallDialog(this);
                } else {
                    ToastUtil.show(this, "语音合成失败,错误码: " + code);
                }
            }
        }

        updateTtsIcon();
    }

    /**
     * Drops any old engine first. On API 23 and later without write-settings permission, it asks
     * for it; request 110 then calls toggleTts again.
     */
    private void initTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.destroy();
        }
        if (Build.VERSION.SDK_INT >= 23 && !hasPermission("android.permission.WRITE_SETTINGS")
                && !Settings.System.canWrite(this)) {
            requestWriteSettingsPermission(110);
        } else {
            if (ttsListener == null) {
                ttsListener = new TtsListener(this);
            }
            // InitListener2 goes on once the engine reports. EVENT_TYPE_25 checks after 3 s that
            // the engine came up.
            ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new InitListener2(queue, this));
            sendEmptyMessageDelayed(SettingService.EVENT_TYPE_25, 3000L);
        }
    }

    /**
     * Only a ready engine is paused.
     */
    private void pauseTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    /**
     * Any error counts as not installed.
     */
    private boolean checkSpeechService() {
        boolean installed = false;
        try {
            SpeechUtility sp = getSpeechUtility();
            installed = sp.checkServiceInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Creates the speech SDK utility on first use, with the application instance.
     */
    public static SpeechUtility getSpeechUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(),
                    "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /**
     * Turns a page by feeding the view a tap: the bottom-right corner for next, (1, 1) for
     * previous. Down and up share a start time, so the view sees a tap rather than a drag.
     * ReaderTouchListener lets exactly the bottom-right point through while speech is active.
     */
    private void simulatePageTurn(final boolean nextPage) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                long start = SystemClock.uptimeMillis();

                int fp = 1;
                int tp = 1;
                if (nextPage) {
                    fp = SupperApplication.getScreenWidth() - 1;
                    tp = SupperApplication.getScreenHeight() - 1;
                }
                MotionEvent downEvent = MotionEvent.obtain(start, start,
                        MotionEvent.ACTION_DOWN, fp, tp, 0);
                MotionEvent upEvent = MotionEvent.obtain(start,
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fp,
                        tp, 0);
                readerView.onTouchEvent(downEvent);
                readerView.onTouchEvent(upEvent);
                downEvent.recycle();
                upEvent.recycle();
            }
        });
    }

    /**
     * The same simulated tap at the centre of the screen.
     */
    private void simulateCenterTap() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    long start = SystemClock.uptimeMillis();
                    int tp = SupperApplication.getScreenWidth() / 2;
                    int fp = SupperApplication.getScreenHeight() / 2;
                    MotionEvent downEvent = MotionEvent.obtain(start, start,
                            MotionEvent.ACTION_DOWN, tp, fp, 0);
                    MotionEvent upEvent = MotionEvent.obtain(start,
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                            tp, fp, 0);
                    readerView.onTouchEvent(downEvent);
                    readerView.onTouchEvent(upEvent);
                    downEvent.recycle();
                    upEvent.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * MENU toggles the menu. While speech plays, the volume keys keep their volume role; otherwise
     * in volume-key mode 1 they turn pages (down = next).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.toggleBottomMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ttsHelper != null && ttsHelper.isReady()
                    && ttsHelper.isSpeaking()) {
                return super.onKeyDown(keyCode, event);
            } else if (readerStyle != null) {
                // 1: volume keys turn pages
                if (readerStyle.getVolumeKeyMode() == 1) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        simulatePageTurn(true);
                    } else {
                        simulatePageTurn(false);
                    }
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // An open buy sheet, batch panel or recharge panel is closed first, by R2c/R2b.
            if ((buyChildLayout != null && buyChildLayout.getVisibility() == View.VISIBLE)
                    || (batchBuyLayout != null && batchBuyLayout.getVisibility() == View.VISIBLE)
                    || (buyDialogView != null && buyDialogView.getVisibility() == View.VISIBLE)) {
                return super.onKeyDown(keyCode, event);
            }
            // BACK closes, in this order: the buy panels (through the base class), the style
            // panel, the bottom menu, the speech panel and the top-left bar. Only then does it
            // leave the reader.
            if (this.bottomContainer.getVisibility() == View.VISIBLE) {
                bottomContainer.setVisibility(View.GONE);
                return true;
            }

            if (this.bottomContainer2.getVisibility() == View.VISIBLE) {
                this.toggleBottomMenu();
                return true;
            }

            if (ttsMenuLayout.getVisibility() == View.VISIBLE) {
                ttsMenuLayout.setVisibility(View.GONE);
                return true;
            }

            if (this.bottomMenuTopLeft != null
                    && bottomMenuTopLeft.getVisibility() == View.VISIBLE) {
                hideBottomMenuTopLeft();
                return true;
            }

            this.exitReading();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In mode 1 volume key-ups are consumed too, so they do not reach the base handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (readerStyle != null) {
            if (readerStyle.getVolumeKeyMode() == 1
                    && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTextCopied(String selectedText) {
        ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
    }

    /**
     * Action type 1 marks a note (onHighlight uses 2). The note editor returns on request 11 with
     * the saved position.
     */
    @Override
    public void onAddNote(String selectedText, PageInfoPositionRecord record) {

        record.setActionType(1);

        record.setCreateTime(System.currentTimeMillis());
        record.setBookId(this.book.getBookID());

        fillRecordBookInfo(record);

        Intent intent = BookNoteAddActivity.newIntent(this, record);
        startActivityForResult(intent, 11);
    }

    /**
     * A book source of 0 or 1 is stored as "1", any other as "0". opState is 0 here;
     * onDeleteRecord sets it to 2.
     */
    private void fillRecordBookInfo(PageInfoPositionRecord record) {
        if (record != null && book != null) {

            record.setBookTitle(book.getBookTitle());
            record.setBookAuthor(book.getBookAuthor());
            record.setBookCoverUrl(book.getBookCoverURL());
            if (book.getBookFrom() == 1
                    || book.getBookFrom() == 0) {
                record.setBookFrom("1");
            } else {
                record.setBookFrom("0");
            }

            record.setBookId(book.getBookID());
            record.setOpState(0);
            record.setLastModifyTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onHighlight(String selectedText, PageInfoPositionRecord record) {

        record.setActionType(2);

        record.setCreateTime(System.currentTimeMillis());
        record.setBookId(this.book.getBookID());

        fillRecordBookInfo(record);

        if (pageRecordDao != null) {

            try {
                // Saved at once, added to the records the helper draws, and the page reloaded to
                // show it.
                pageRecordDao.saveOrUpdate(record);
                ReaderHelper.addRecord(record);
                loadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Blank selections are ignored. The text is stripped of markup before translation.
     */
    @Override
    public void onTranslate(final String selectedText) {
        if (selectedText != null && selectedText.trim().length() != 0) {
            if (NetworkUtil.isAvailable(this)) {
                Intent intent = TranslationActivity.newIntent(this, stripMarkup(selectedText));
                this.startActivity(intent);
            } else {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
            }
        }
    }

    /**
     * Entities are removed, not decoded. "A&amp;B" becomes "AB", and "&#8220;" disappears
     * entirely. Full-width spaces and "##p#" markers are removed as well.
     */
    private static String stripMarkup(String html) {
        html = html.replaceAll("&([.]);", "");
        html = html.replace("&amp;", "");
        html = html.replace("&quot;", "");
        html = html.replace("\\”", "");
        html = html.replaceAll("　", "");
        html = html.replaceAll("##p#", "");
        html = html.replaceAll("&#(\\d+);", "");
        return html;
    }

    /**
     * Failures are logged and shown as a toast.
     */
    private void loadCurrentPage(boolean includeImage) {
        try {
            readerView.loadCurPageInfo(includeImage);
        } catch (Exception e) {
            LogUtil.e(tag, "Exception:", e);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    /**
     * Only stores the text; showShareTemplate lays it out later.
     */
    @Override
    public void onShareClick(String selectedText) {
        this.shareText = selectedText;
        LogUtil.e(tag, "onShareClick(),text=" + selectedText);
    }

    /**
     * Clears the QR image, removes the preview layout, recycles the share bitmap and hides the
     * sheet.
     */
    private void clearShareView() {
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }

        if (scrollView.getChildCount() > 0) {
            scrollView.removeAllViews();
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        shadowView.setVisibility(View.GONE);
    }

    /**
     * Marked with opState 2 rather than deleted, so the row stays, and the page is reloaded
     * without the mark.
     */
    @Override
    public void onDeleteRecord(PageInfoPositionRecord record) {
        if (pageRecordDao != null) {
            try {
                record.setOpState(2);
                record.setLastModifyTime(System.currentTimeMillis());
                pageRecordDao.saveOrUpdate(record);
                loadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNetworkStateChanged(NetWorkEvent e) {
        if (e.isAvailable()) {
            LogUtil.d(tag, "当前网络可用,类型:" + e.getNetWorkType().name());
        } else {
            // Losing the network mid-speech restarts reading from the current page's queue. A
            // failure there falls back to releasing the engine, and only then is the field
            // cleared.
            if (ttsHelper != null && ttsHelper.isSpeaking()) {
                try {
                    ttsHelper.onNetworkLost();
                    ttsHelper.stop();
                    PageInfo pageInfo = readerView.getCurPageInfo();
                    Queue<PageInfoPositionRecord> queue = pageInfo.getSpeechQueue();
                    if (queue != null && queue.size() > 0) {
                        this.startSpeaking(pageInfo.getSpeechQueue(), true);
                    }
                } catch (Exception e1) {
                    try {
                        ttsHelper.release();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    ttsHelper = null;
                }
            }
        }
    }

    private void showReadingMenu() {
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_book_reading_menu,
                null);
        // Width is 23 times the pixel size of 5 dp; at density 3 that is 15 px * 23 = 345 px.
        int width = ScreenUtil.dip2px(this, 5.0F) * 23;
        View searchView = view.findViewById(R.id.popup_book_reading_menu_search_tv);// 搜索页面
        View marketView = view.findViewById(R.id.popup_book_reading_menu_market_tv);// 跳转书店
        View detailView = view.findViewById(R.id.popup_book_reading_menu_book_detail);// 书籍详情页面
        View shareView = view.findViewById(R.id.popup_book_reading_menu_share);// 分享
        View deleteView = view.findViewById(R.id.popup_book_reading_menu_book_layout);
        // The delete row appears only for downloaded books.
        if (book.isDownloadBook()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        searchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        marketView.setOnClickListener(this);
        if (popupWindow != null) {
            this.dismissPopupWindow();
        }
        // Shown below anchorView and pushed to the right edge (x offset = screen width - width).
        // Dismissing it turns the arrow back.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int screenWidth = SupperApplication.getScreenWidth();
        int xoff = screenWidth - width;
        popupWindow.showAsDropDown(anchorView, xoff, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                rotateArrowClose();
            }
        });
        ChannelManager.getInstance().applyTo(view);
    }

    /**
     * Runs only for paid online books while the cache is empty. Once loaded, a whole-book book
     * with any bought chapter hides the buy button.
     */
    private void loadBuyHistory() {
        if (book != null) {
            if (book.getBookType() == Book.BookType.ONLINE) {
                if (!(book.getBookScore() <= 0)
                        && (getBuyHistory() == null || getBuyHistory().size() <= 0)) {
                    new BuyedListLoadTask(this, book.getBookID(),
                            Request_Type_For_Buyed_List.load_by_auto) {

                        @Override
                        protected void onSuccess(Object t)
                                throws Exception {
                            onLoaded((HashMap) t);
                        }

                        @Override
                        protected boolean isShowLoading() {
                            return false;
                        }

                        @Override
                        protected void onLoaded(HashMap<String, String> t)
                                throws Exception {
                            super.onLoaded(t);
                            if (BookReadingActivityNew.getBuyHistory() != null
                                    && BookReadingActivityNew.getBuyHistory().size() > 0) {
                                if (BookReadingActivityNew.this.book.isNeedBuyAll()) {
                                    BookReadingActivityNew.this.setBuyButtonVisible(false,
                                            "loadBuyHistoryByBookId()");
                                }
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * A null map is ignored.
     */
    public static void setBuyHistory(HashMap<String, String> map) {
        if (map != null) {
            buyHistory = map;
        }
    }

    /**
     * Created lazily, so the result is not null.
     */
    public static HashMap<String, String> getBuyHistory() {
        if (buyHistory == null) {
            buyHistory = new HashMap<String, String>();
        }
        return buyHistory;
    }

    /**
     * An empty id is never purchased.
     */
    public static boolean isPurchased(String chapterID) {
        return StringUtil.isNotEmpty(chapterID) && getBuyHistory() != null
                && getBuyHistory().containsKey(chapterID) ? true : false;
    }

    /**
     * Only the key matters; the stored value is an empty string.
     */
    public static void markPurchased(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    /**
     * Empties and drops the cache. The next getBuyHistory starts a new empty map, and
     * loadBuyHistory then fetches again.
     */
    public static void loadRechargeData() {
        if (getBuyHistory() != null)
            getBuyHistory().clear();
        buyHistory = null;
    }

    public static void setBookDbStatus(BookDBStatus bookDbStatus) {
        BookReadingActivityNew.bookDbStatus = bookDbStatus;
    }

    private void resetBookDbStatus() {
        bookDbStatus = BookDBStatus.unknow;
    }

    /**
     * A non-online book just gets unknow. An online book runs the status task with a handler that
     * has no adapter.
     */
    private void checkOnlineBookStatus(final Book book) {
        if (book.getBookType() != Book.BookType.ONLINE) {
            bookDbStatus = BookDBStatus.unknow;
            return;
        }
        new OnlineBookStatusTask(this, book, new SearchResultHandler(null)) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                onChecked((Boolean) t);
            }

            protected void onChecked(Boolean t) throws Exception {
                super.onSuccess(t);
                setBookDbStatus(t.booleanValue() ? BookDBStatus.exists
                        : BookDBStatus.unexists);

                // On success the shelf status is set, and the chapters the task lists are queued
                // for download.
                BookReadingActivityNew.this.onlineChapterList = getChaptersToDownload();

                BookReadingActivityNew.this.downloadPendingChapters();
            }

        }.execute();
    }

    /**
     * Guests download with an empty user id.
     */
    private void downloadPendingChapters() {
        if (onlineChapterList == null || onlineChapterList.size() == 0) {
            return;
        }
        User user = UserUtil.getLoginUser();
        String userId = user != null ? user.getUserID() : "";
        for (OnLineChapterInfo chapterInfo : onlineChapterList) {
            ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, chapterInfo, userId, book);
        }
    }

    /**
     * Needs a book and a chapter list. The button is disabled while the purchase runs and enabled
     * again in onFinally.
     */
    @Override
    protected void buyChapters(String password, final int startChapterIndex, final int batchType) {
        if (book == null) {
            return;
        }
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }

        // Every chapter's online info is collected; the task picks from startChapterIndex.
        List<OnLineChapterInfo> chapters = new ArrayList<OnLineChapterInfo>();

        if (chapterList != null && chapterList.size() > 0) {
            for (ChapterInfo chapterInfo : chapterList) {
                if (chapterInfo.getOnLineChapterInfo() != null) {
                    chapters.add(chapterInfo.getOnLineChapterInfo());
                }
            }
        }
        BuyChaptersTask task = new BuyChaptersTask(
                BookReadingActivityNew.this, book, chapters, startChapterIndex) {

            @Override
            public Object run(Account account) throws Exception {
                return buy((Account) account);
            }

            @Override
            protected void onSuccess(Object t) throws Exception {
                onBought((Boolean) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookReadingActivityNew.this.buyButton3.setEnabled(false);
            }

            @Override
            public Boolean buy(Account user) throws Exception {
                // Chapter status codes are fetched from the server when not cached (errors only
                // logged) and cached per book. With any status known, the start index becomes 0.
                List<String> status = ChapterStatusCodes.get(getBookId());
                if (status == null || status.size() == 0) {
                    BookApi bookApi = new BookApi();
                    try {
                        status = bookApi.getChapterStatus(getBookId(), user.name, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status != null && status.size() > 0) {
                        ChapterStatusCodes.put(status, getBookId());
                    }
                }
                if (status != null && status.size() > 0) {
                    setStartIndex(0);
                }
                Boolean result = super.buy(user);

                return result;
            }

            // After a purchase all bought chapters are queued for download and the buy panels
            // hide.
            protected void onBought(Boolean t) throws Exception {
                super.onSuccess(t);

                User user = UserUtil.getLoginUser();
                String userId = user != null ? user.getUserID() : "";
                for (OnLineChapterInfo chapterInfo : getChapters()) {
                    ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, chapterInfo, userId, getBook());
                }

                Map map = StatisticsEvent.getBfdDefaultParamMap();

                map.put("pay_gold_num", getGoldCount() + "");

                map.put("book_id", getBookId());

                if (BookReadingActivityNew.this.book != null) {
                    map.put("book_title", BookReadingActivityNew.this.book.getBookTitle());
                }

                BookReadingActivityNew.this.updateBuyLayout(false);

                if (batchType == 1) {
                } else if (batchType == 0) {
                }

                // batchType -1 or a whole-book book reopens at the current record, or the helper's
                // record when there is none.
                if (batchType == -1
                        || (BookReadingActivityNew.this.book != null
                        && BookReadingActivityNew.this.book.isNeedBuyAll())) {
                    ReadRecord record = null;
                    try {
                        record = BookReadingActivityNew.this.readerView.getCurrentReaderRecord();
                        if (record == null) {
                            if (BookReadingActivityNew.this.readerView.getHelper() != null) {
                                record = BookReadingActivityNew.this.readerView.getHelper().getReadRecord();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BookReadingActivityNew.this.openBookWithRecord(record, false);
                }

                BookReadingActivityNew.this.refreshUserInfo(userId);

                ToastUtil.show(SupperApplication.getInstance(),
                        "购买成功!");

                BookReadingActivityNew.this.setBuyButtonVisible(false, "BatchDownloadAllTask()");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Too little gold opens recharge. Otherwise the stack trace is shown when error
                // display is on, else the default handling runs.
                if (e instanceof GoldCoinTooLittleException) {
                    BookReadingActivityNew.this.showRechargeDialog();
                } else if (AppContast.isShowErrMsg()) {
                    showError(ExceptionUtil.getStackTrace(e));
                } else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReadingActivityNew.this.buyButton3.setEnabled(true);
            }
        };
        task.setPassword(password);
        task.execute();
    }



	/**
	 * A chapter file over 10 bytes counts as downloaded; smaller files count as missing.
	 */
	private boolean isChapterCached(OnLineChapterInfo cii) {
		File f = new File(PathUtil.getChapterFilePath(book.getBookID(), cii.getId()));
		if (f.exists() && f.isFile() && f.length() > 10) return true;
		return false;
	}

	/**
	 * Whole-book purchase for totalBuyCount.
	 */
	@Override
	protected void updateBuyInfo2(int totalBuyCount) {
		if (book == null) {
			return;
		}
		new BuyBookTask(this, book, totalBuyCount) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuyResult((Boolean) t);
			}

			protected void onBuyResult(Boolean buyResult) throws Exception {
				// On success the purchase is logged, caches and the user refreshed, the book
				// reopened at the current record (or the task's) and the button hidden.
				if (!buyResult) {
					ToastUtil.show(getContext(), "购买失败");
				} else {
					User user = getUser();
					String userID = user.getUserID();
					BookDetailsActivity.logPurchase(BookReadingActivityNew.this.getApplicationContext(), userID, getBuyCount(), getBook().getBookScore(), getBookID());
					ReadRecord oldBookRecord = readerView != null ? readerView.getCurrentReaderRecord() : null;
					if (oldBookRecord == null) {
						oldBookRecord = getReadRecord();
					}
					onPurchased(userID);
					openBookWithRecord(oldBookRecord, false);
					setBuyButtonVisible(false, "procressBuyBookForOld()");
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A cancelled sign-in is ignored, and too little gold opens recharge.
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

	private void checkIsBuyed(String bookID) {
		new CheckBuyedTask(this, bookID) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuyedResult((Boolean) t);
			}

			protected void onBuyedResult(Boolean buyResult) throws Exception {
				// A VIP book for a VIP with free time hides the button whatever the server says.
				if (BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {
					VipInfo vipInfo = UserUtil.getVipInfo();
					if (vipInfo != null) {
						if (vipInfo.getVipFreeTime() > 0) {
							setBuyButtonVisible(false, "checkIsBuyedForOld()");
							return;
						}
					}
				}
				if (buyResult != null && buyResult) {
					setBuyButtonVisible(false, "checkIsBuyedForOld()");
				} else {
					setBuyButtonVisible(true, "checkIsBuyedForOld()");
				}
			}
		}.execute();
	}

    /**
     * With no speech service the install dialog opens. Without an initialised engine one is built
     * (a null queue makes InitListener2 restart at the current page). An idle engine restarts at
     * the current page. The menu toggles afterwards.
     */
    private void toggleTts() {
        if (!checkSpeechService()) {
            TTSHelper.showInstallDialog(this);
            return;
        }

        if (ttsHelper == null || !ttsHelper.isInited()) {
            initTts((LinkedBlockingQueue) null);
        } else if (ttsHelper != null) {
            if (!ttsHelper.isRunning()) {
                restartSpeech();
            }
        }
        toggleBottomMenu();
    }

    /**
     * A fade transition is used when the config's A4 is 1.
     */
    @Override
    public void finish() {
        super.finish();
        if (UserUtil.getSystemConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Null for any minutes other than 15, 30, 60 or 90.
     */
    private RadioButton getTimerButton(int minutes) {
        if (minutes == 15) {
            return timer15Radio;
        } else if (minutes == 30) {
            return timer30Radio;
        } else if (minutes == 60) {
            return timer60Radio;
        } else if (minutes == 90) {
            return timer90Radio;
        }
        return null;
    }

    private void ensureTimerExecutor() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Cancels a running countdown, keeping the executor, and starts a new one ticking every second
     * from now.
     */
    private void startTimer(int minutes) {
        stopTimer(false);
        ensureTimerExecutor();
        try {
            scheduledTask = scheduler.scheduleAtFixedRate(new CountdownTask(minutes), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the countdown. With isReset the executor is also shut down and the buttons
     * unchecked.
     */
    private void stopTimer(boolean isReset) {

        if (scheduledTask != null) {
            try {
                scheduledTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isReset) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scheduler = null;
            timer15Radio.setChecked(false);
            timer30Radio.setChecked(false);
            timer60Radio.setChecked(false);
            timer90Radio.setChecked(false);
        }

        // In every case the labels go back to their minute text and the count to 0.
        timer15Radio.setText("15分钟");
        timer30Radio.setText("30分钟");
        timer60Radio.setText("60分钟");
        timer90Radio.setText("90分钟");
    	elapsedSeconds.set(0);
    }


    /**
     * While running, the engine stops, marks the current paragraph as its start, highlights it and
     * starts again, so a new speed or speaker is heard.
     */
    private void refreshTtsPage() {
        if (ttsHelper != null) {
            if (ttsHelper != null && ttsHelper.isRunning()) {
                ttsHelper.stop();
                PageInfoPositionRecord pageInfoPositionRecord = ttsHelper.getCurrentRecord();
            	if(pageInfoPositionRecord!=null){
            		ttsHelper.setStartRecord(pageInfoPositionRecord);
            		readerView.reDraw(pageInfoPositionRecord);
            		ttsHelper.start();
            	}
            }

        }
    }


    /**
     * Timer group: 15, 30, 60 and 90 start a countdown, and any other id does nothing. The colour
     * group restyles the share sheet; the template group rebuilds it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == this.ttsTimerGroup) {
            int selectedMinutes = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                selectedMinutes = 15;
                timer15Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                selectedMinutes = 30;
                timer30Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                selectedMinutes = 60;
                timer60Radio.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                selectedMinutes = 90;
                timer90Radio.setChecked(true);
            }
            if (selectedMinutes > 0) {
                startTimer(selectedMinutes);
                Map<String, String> analyticsParams = new HashMap<String, String>();
                analyticsParams.put("Speaking_TimeInterval", selectedMinutes+"");
                AnalyticsUtil.onEvent(this, "Speaking_TimeInterval", analyticsParams);
            }
        } else if (group == this.colorGroup) {
            applyShareTemplate();
        } else if (group == this.shareTemplateGroup) {
            showShareTemplate(checkedId);
        }
    }

    /**
     * Registers the three speaker labels by view id and makes the activity the click listener for
     * the speech panel's controls.
     */
    private void bindSpeakerViews() {
        speakerViews.put(speakerName1.getId(), speakerName1);
        speakerViews.put(speakerName2.getId(), speakerName2);
        speakerViews.put(speakerName3.getId(), speakerName3);
        speakerMoreView.setOnClickListener(this);
        speakerName1.setOnClickListener(this);
        speakerName2.setOnClickListener(this);
        speakerName3.setOnClickListener(this);
        ttsNextChapterImage.setOnClickListener(this);
        ttsPrevChapterImage.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
    }

    /**
     * The speaker's name is the view's tag, set by loadSpeakers; an empty tag (a hidden slot) is
     * ignored. With shouldTipSpeed false nothing happens.
     */
    public void selectSpeaker(TextView textView, boolean shouldTipSpeed) {
        if (shouldTipSpeed) {
            String tmpSpeaker = (String) speakerViews.get(textView.getId()).getTag();

            if (!StringUtil.isEmpty(tmpSpeaker)) {
                bookKey = tmpSpeaker;
                if (ttsHelper != null) {
                    ttsHelper.setSpeaker(tmpSpeaker);
                }
                refreshTtsPage();
                int count = speakerViews.size();
                for (int i = 0; i < count; i++) {
                    TextView item = speakerViews.valueAt(i);
                    if (item.getId() == textView.getId()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                Map<String, String> tmpMap = new HashMap<String, String>();
                tmpMap.put("Speaking_VoiceName", tmpSpeaker);
                AnalyticsUtil.onEvent(this, "Speaking_VoiceName", tmpMap);
            }
        }
    }

    private void saveSpeaker(String model) {
        UserUtil.addRecentSpeaker(model);
    }

    /**
     * Fills three speaker labels from the engine's JSON config: the default speaker first, then
     * recent speakers, topped up from the config list to three. Example: recent [a, b], config [d,
     * a, c], default d gives [a, b, d], then [d, a, b].
     */
    private void loadSpeakers() {
        SpeechUtility tmpXunfei = SpeechUtility.getUtility();

        if (tmpXunfei == null) return;

        String config = tmpXunfei.getParameter("tts");

        if (StringUtil.isEmpty(config)) return;

        SpeakerResultParent parent = null;

        try {
            parent = GsonUtil.getGson().fromJson(config, new TypeToken<SpeakerResultParent>() {
            }.getType());
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        }

        // Any missing or unparsable config leaves the labels as they were.
        if (parent == null || parent.getResult() == null) return;

        List<SpeakerModel> speakerList = parent.getResult().getTts();

        if (speakerList == null || speakerList.size() == 0) return;

        int speakerListItemCount = speakerList.size();

        Map<String, SpeakerModel> cfgSpeakerMap = new HashMap<String, SpeakerModel>();

        String defaultSpeaker = null;

        StringBuilder sb = new StringBuilder();

        // Walks the list backwards, so when several speakers are marked selected the first in the
        // list wins.
        for (int i = speakerListItemCount - 1; i >= 0; i--) {
            SpeakerModel model = speakerList.get(i);
            cfgSpeakerMap.put(model.getName(), model);

            if ("1".equals(model.getSelected())) {
                defaultSpeaker = model.getName();
            }
            sb.append(model.getNickname() + ",");
        }
        LogUtil.e(tag, "speakerList.size()=" + speakerList.size() + ",speakerList=" + sb.toString());

        // Without a marked speaker, the name "xiaojing" is the default.
        if (defaultSpeaker == null) {
            defaultSpeaker = "xiaojing";
        }

        if (!defaultSpeaker.equals(UserUtil.getDefaultSpeaker())) {
            // 讯飞默认的发言人发生变化
            UserUtil.setDefaultSpeaker(defaultSpeaker);
            // 保存最新的发言人
            saveSpeaker(defaultSpeaker);
        }

        // With no chosen speaker, the default is used for speech.
        if (StringUtil.isEmpty(bookKey)) {
            bookKey = defaultSpeaker;
        }

        if (ttsHelper != null) {
            ttsHelper.setSpeaker(bookKey);
        }

        // An empty recent list is seeded with the default, although the local list is not
        // refreshed.
        List<String> speakers = UserUtil.getRecentSpeakers();

        if (speakers.size() == 0) {
            saveSpeaker(defaultSpeaker);
        }

        Map<String, String> tmpSpeakerMap = UserUtil.toSpeakerMap(speakers);

        // Tops up with config names not yet listed until three are present.
        if (speakers.size() < 3) {
            for (int i = 0; i < speakerListItemCount; i++) {
                String name = speakerList.get(i).getName();
                if (speakers.size() < 3 && !tmpSpeakerMap.containsKey(name)) {
                    speakers.add(name);
                    tmpSpeakerMap.put(name, name);
                }
                if (speakers.size() >= 3) {
                    break;
                }
            }
        }

        // The default is moved to the front, so it is not listed twice.
        if (tmpSpeakerMap.containsKey(defaultSpeaker)) {
            speakers.remove(defaultSpeaker);
        }

        speakers.add(0, defaultSpeaker);
        tmpSpeakerMap.put(defaultSpeaker, defaultSpeaker);

        boolean tmp = ttsHelper != null && ttsHelper.isRunning();

        LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + bookKey + ",isRunning=" + tmp);

        // Slots without a config entry are hidden and their tag emptied, so selectSpeaker ignores
        // them.
        for (int i = 0; i < 3; i++) {
            TextView textView = speakerViews.valueAt(i);
            SpeakerModel model = null;

            if (i < speakers.size()) {
                model = cfgSpeakerMap.get(speakers.get(i));
            }

            if (model == null) {
                textView.setVisibility(View.INVISIBLE);
                textView.setText("");
                textView.setTag("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(model.getNickname());
                textView.setTag(model.getName());
            }

            // While speech runs, the chosen speaker is marked; otherwise the default is.
            String currentSpeaker = defaultSpeaker;

            if (tmp) {
                currentSpeaker = StringUtil.isNotEmpty(bookKey) ? bookKey : defaultSpeaker;
            }

            if (model != null && currentSpeaker.equalsIgnoreCase(model.getName())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
        }


    }

    /**
     * The chosen speaker survives recreation under "cur_tmp_speaker".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(bookKey)) {
            outState.putString("cur_tmp_speaker", bookKey);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A speaker already chosen is kept over the saved one.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && StringUtil.isEmpty(bookKey)) {
            bookKey = savedInstanceState.getString("cur_tmp_speaker");
        }
    }

    /**
     * The book's own SF is used when there is a book; otherwise the base class decides.
     */
    @Override
    protected SF getPageSf() {
        if (getBook() != null) {
            return getBook().getBookSF();
        }
        return super.getPageSf();
    }

    private void showLoading(String msg) {
        super.showProgressDialog(msg);
    }

    private void hideLoading() {
        super.closeProgressDialog();
    }

    /**
     * Buys or downloads up to buyCount chapters from the current one, and returns how many were
     * handled. It returns 0 with no chapters, a buyCount of 0 or no network.
     */
    @Override
    protected int batchBuyOrDownload(int buyCount) {
        ReaderHelper helper = readerView.getHelper();
        int totalChapterSize = helper.getChapterSize();
        if (totalChapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return 0;
        }
        if (buyCount == 0) {
            ToastUtil.show(this, "buyCount == 0");
            return 0;
        }
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return 0;
        }

        // attachSF(getBook()) runs before the chapters are collected.
        attachSF(getBook());

        List<OnLineChapterInfo> dataList = new ArrayList<OnLineChapterInfo>();
        List<OnLineChapterInfo> notNeedBuy = new ArrayList<OnLineChapterInfo>();

        int currentChapterIndex = 0;
        try {
            currentChapterIndex = readerView.getCurPageInfo().getChapterPosition().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int realDataCoin = 0;
        // Unbought paid chapters are collected with their coin sum; free or bought ones go to
        // notNeedBuy. Example: buyCount 3 and chapters free, 10, bought, 10, 12, 15 give [10, 10,
        // 12] and 32 coins.
        for (int i = currentChapterIndex; i < totalChapterSize; i++) {
            ChapterInfo tmpChapter = (ChapterInfo) helper.getChapterList().get(i);
            OnLineChapterInfo itemData = tmpChapter.getOnLineChapterInfo();
            if (itemData.getCoin() <= 0) {
                notNeedBuy.add(itemData);
            } else {
                // 判断是否已经购买
                boolean tmp = isPurchased(itemData.getId());
                if (tmp) {
                    notNeedBuy.add(itemData);
                } else {
                    dataList.add(itemData);
                    realDataCoin += itemData.getCoin();
                    if (dataList.size() >= buyCount) {
                        break;
                    }
                }
            }
        }

        // A zero-price book only downloads the chapters in notNeedBuy and returns their count.
        if (getBook().getBookScore() == 0) {
            if (notNeedBuy.size() > 0) {
                User user = UserUtil.getUser();
                String userID = user != null ? user.getUserID() : "";
                for (OnLineChapterInfo info : notNeedBuy) {
                    ChapterDownloadTask.sendDownloadEvent(this, null, info, userID, getBook());
                }

                ToastUtil.show(this, "已加入到下载列表!");
                hideBatchPanel();
            }
            return notNeedBuy.size();
        }

        final int buyCnt = dataList.size();

        int totalCoin = calculateChapterPrice(dataList, realDataCoin, getBook());

        if (buyCnt > 0) {
            User user = UserUtil.getUser();
            int goldCoins = 0;
            int couponCoins = 0;
            if (user != null) {
                goldCoins = (int) user.getAndroidGoldNum();
                couponCoins = user.getCoupon();
            }

            boolean showBuyDialog = false;

            VipInfo vipInfo = UserUtil.getVipInfo();
            if (getBook().isVip()) {
                if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    showBuyDialog = true;
                }
            }

            // With gold plus coupons below the total, the batch view shows the shortfall and 0 is
            // returned. A VIP book for a VIP with free time skips this check.
            if (!showBuyDialog && goldCoins + couponCoins < totalCoin) {
                setBuyConfig(totalCoin, 2);
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                updateBatchBuyView(dataList, realDataCoin, getBook());
                return 0;
            } else {
                // 网络是否可用
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return 0;
                }
                // After the purchase, the book reopens at the chapter the batch started from.
                final int startIndex = currentChapterIndex;

                new BuyChaptersTask(this, getBook(), dataList, totalCoin) {

                    @Override
                    protected void onSuccess(Object t) throws Exception {
                        onBuyChaptersResult((Boolean) t);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        BookReadingActivityNew.this.showLoading("处理中...");
                    }

                    protected void onBuyChaptersResult(Boolean buyResult) throws Exception {
                        super.onSuccess(buyResult);
                        if (buyResult) {
                            User user = UserUtil.getUser();
                            String userID = user != null ? user.getUserID() : "";
                            List<OnLineChapterInfo> chapters = getChapters();
                            for (OnLineChapterInfo info : chapters) {
                                ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, info, userID, getBook());
                            }

                            if (isAllDownloaded()) {

                            }
                            // Bought chapters are queued for download before the reopen; then the
                            // panels close and the caches and user refresh.
                            int index = startIndex;
                            ReadRecord readRecord = new ReadRecord();
                            readRecord.setChapterIndex(index);
                            readRecord.setBookId(BookReadingActivityNew.this.book.getBookID());
                            openBookWithRecord(readRecord, false);

                            startBuyTask(false);
                            hideBatchPanel();
                            hideBuyDialog();
                            onPurchased(userID);
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        if (e instanceof GoldCoinTooLittleException) {
                            showRechargeDialog();
                        } else {
                            super.onException(e);
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookReadingActivityNew.this.hideLoading();
                    }
                }.execute();
            }
        } else {
            ToastUtil.show(this, "无需购买或已经购买");
        }
        return buyCnt;
    }


    /**
     * Returns 0 without a helper or on error.
     */
    @Override
    public int getStartChapterIndex() {
        int index = 0;
        if (this.readerView == null || this.readerView.getHelper() == null) return 0;
        ReaderHelper rh = readerView.getHelper();
        try {
            index = rh.getCurrentChapterPosition().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Null for an index outside the cached list or when there is no list.
     */
    @Override
    public OnLineChapterInfo getChapterInfo(int chapterIndex) {
        if (chapterIndex < 0 || chapterList == null || chapterIndex >= chapterList.size()) {
            return null;
        }
        ChapterInfo cio = chapterList.get(chapterIndex);
        return cio.getOnLineChapterInfo();
    }

    @Override
    public Book getBook() {
        return book;
    }

    /**
     * Needs a helper on the view.
     */
    @Override
    public int getChapterCount() {
        return this.readerView.getHelper().getChapterSize();
    }

    /**
     * After the VIP state reloads, a VIP book for a VIP with free time hides the buy button.
     */
    private void loadVip() {
        new CheckVipTask(this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                onVipLoaded((Void) t);
            }

            protected void onVipLoaded(Void v) throws Exception {
                super.onSuccess(v);
                VipInfo vipInfo = UserUtil.getVipInfo();
                if (vipInfo != null) {
                    if (vipInfo.getVipFreeTime() > 0 && BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {
                        setBuyButtonVisible(false, "loadVip()");
                    }
                }
            }
        }.execute();
    }


    /** Reloads the balance (gold and coupons) shown by the buy views, after a recharge. */
    private void refreshGoldViews() {
        refreshUserInfo();
    }

    /** false hides the batch panel and the whole-book sheet (after a purchase); true shows the batch panel again. */
    private void updateBuyLayout(boolean show) {
        if (show) {
            refreshUserBalance();
        } else {
            hideBatchPanel();
            hideBuyDialog();
        }
    }

    /** After a purchase: the bought-chapter cache is loaded again and the user's gold refreshed. */
    private void onPurchased(String userId) {
        loadRechargeData();
        loadBuyHistory();
        if (StringUtil.isNotEmpty(userId)) {
            refreshUserInfo(userId);
        } else {
            refreshUserInfo();
        }
    }

    /** The whole-book sheet reads the book through getBook(): the given book becomes the current one. */
    private void setBookInfo(Book book) {
        if (book != null) {
            this.book = book;
        }
    }

    /**
     * After reopening at the chapter bought in SignleBuyActivity: the menu closes (unless keepMenu) and
     * the bought-chapter cache and gold shown are loaded again.
     */
    private void refreshAfterJump(boolean keepMenu) {
        if (!keepMenu && bottomContainer2.getVisibility() == View.VISIBLE) {
            toggleBottomMenu();
        }
        onPurchased(null);
    }

    /**
     * tip is only written to the log.
     */
    private void setBuyButtonVisible(boolean v, String tip) {
        LogUtil.e(tag, "setBuyButtonVisible(" + v + "),from=" + tip);
        if (v) {
            buyButton3.setVisibility(View.VISIBLE);
        } else {
            buyButton3.setVisibility(View.GONE);
        }
    }

    /**
     * The animator is built on first use and reused.
     */
    private void rotateArrowOpen() {
        if (rotateOpenAnimator == null) {
            rotateOpenAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 0f, 90f);
            rotateOpenAnimator.setDuration(200);
        }
        rotateOpenAnimator.start();
    }

    private void rotateArrowClose() {
        if (rotateCloseAnimator == null) {
            rotateCloseAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 90f, 0f);
            rotateCloseAnimator.setDuration(200);
        }
        rotateCloseAnimator.start();
    }


    private volatile boolean commentLoading;
    private String lastCommentChapter;

    // Releases views of this context that the InputMethodManager still holds.
    public static void clearInputMethodLeak(Context context) {
        if (context == null) return;
        InputMethodManager manager = null;
        try {
            manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manager == null) return;
        // Private fields of the input method manager, looked up by name through reflection. A
        // field that is missing throws and is skipped.
        String[] reflectViewField = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        for (int i = 0; i < reflectViewField.length; i++) {
            String curField = reflectViewField[i];
            try {
                Field f = manager.getClass().getDeclaredField(curField);
                if (!f.isAccessible())
                    f.setAccessible(true);
                final Object o = f.get(manager);
                if (o == null || !(o instanceof View)) {
                    continue;
                }
                // The loop stops at the first view of another context, leaving the remaining
                // fields untouched.
                if (((View) o).getContext() != context) return;
                f.set(manager, null);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Online books only. The badge hides for other types and when there is no record.
     */
    private void loadChapterComments(boolean isShow) {
        if (book.getBookType() != Book.BookType.ONLINE) {
            commentBadge.setVisibility(View.GONE);
            return;
        }
        if (readerView == null) return;
        PageInfo pi = readerView.getCurPageInfo();
        // Returns when the page has fewer than two items or its second item is of type 2.
        if (pi != null && !(pi.getItems().size() >= 2
                && ((PageItem) pi.getItems().get(1)).getType() != 2)) return;
        ReadRecord curReadRecord = readerView.getCurrentReaderRecord();
        if (curReadRecord == null) {
            commentBadge.setVisibility(View.GONE);
            return;
        }
        int chapterIndex = curReadRecord.getChapterIndex();
        final ReaderHelper readerHelper = readerView.getHelper();
        if (readerHelper == null) return;
        String curTitle = readerHelper.getChapterKey(chapterIndex);
        if (StringUtil.isEmpty(curTitle)) return;
        if (AppContast.isDebugModel()) LogUtil.e(tag, "loadChapterComments(),curTitle=" + readerHelper.getChapterTitle(chapterIndex));
        // The cached count is negative when none is cached.
        int cachedCount = CommentCountTask.getCachedCount(curTitle);
        final int finalChapterIndex = chapterIndex;

        // Only one fetch runs at a time, and a fetch is skipped for the chapter key fetched last.
        if(cachedCount<0){
            if (commentLoading == false && curTitle.equals(lastCommentChapter) == false) {
                commentLoading = true;
                List<String> titlesCache = new ArrayList<>();
                titlesCache.add(curTitle);
                CommentCountTask countTask = new CommentCountTask(this, titlesCache, curTitle) {
                    @Override
                    protected void onSuccess(Object commentCount) throws Exception {
                        applyCount((String) commentCount);
                    }

                    protected void applyCount(String commentCount) throws Exception {
                        super.onSuccess(commentCount);
                        if (StringUtil.isEmpty(commentCount)) return;
                        try {
                            int cnt = Integer.parseInt(commentCount);
                            BookReadingActivityNew.this.readerView.getHelper().setCommentCount(finalChapterIndex, cnt, awardUserTotal);
                            // Counts of 100 or more show "99+", and 0 shows the first-comment
                            // text.
                            String str = cnt>=100?"99+":(cnt+"");
                            str=cnt==0?"抢沙发":str;
                            commentBadge.setText(str);
                            commentBadge.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        commentLoading = false;
                        // The fetched key is stored, so that chapter is not asked again until
                        // another chapter has been fetched.
                        lastCommentChapter = getKey();
                    }
                };
                countTask.execute();
            }
        }else {
            // A cached count is given to the helper. The badge becomes visible only when isShow is
            // set.
            try {
                readerHelper.setCommentCount(finalChapterIndex,cachedCount,awardUserTotal);
                String str = cachedCount>=100?"99+":(cachedCount+"");
                str=cachedCount==0?"抢沙发":str;
                commentBadge.setText(str);
                if(isShow) commentBadge.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(BookReadingActivityNew.class.getSimpleName(), "ERROR", e);
                if (AppContast.isDebugModel()) {
                    postRunOnUi(new UITask(this, ExceptionUtil.getStackTrace(e)) {@Override
                    public void run() {
                        SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "err", getData().toString(), "ok", null, null);
                    }});
                }
            }
        }
    }

    /**
     * Called after each utterance through TtsListener, and by startSpeaking with a null error when
     * there is no queue.
     */
    private static void onTtsError(final SpeechError curError, final BookReadingActivityNew activity) {
        if (activity == null || activity.isSelfDestoryed()) return;
        // With an error, its description is shown as a toast on the UI thread.
        if (curError != null) {
            String errMsg = curError.getPlainDescription(true);
            Bundle bundle = new Bundle();
            bundle.putString("err_msg", errMsg);
            activity.postRunOnUi(new UITask(SupperApplication.getAppContext(), bundle) {
                @Override
                public void run() {
                    String msg = getExtra().getString("err_msg");
                    ToastUtil.show(SupperApplication.getAppContext(), msg);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without an error, the next paragraph in the engine's queue is
                        // highlighted and spoken; 21001 goes to the engine's error handler.
                        PageInfoPositionRecord curRecord = (PageInfoPositionRecord) activity.ttsHelper.getRecordQueue().poll();
                        if (curRecord != null) {
                            activity.ttsHelper.setCurRecord(curRecord);
                            activity.readerView.reDraw(curRecord);
                            activity.ttsHelper.setSpeakRecord(curRecord);
                            int errCode = activity.ttsHelper.speak();
                            if (errCode != 0) {
                                if (errCode == 21001) {
                                    TTSHelper.handleSpeakError(activity);
                                } else {
                                    ToastUtil.show(SupperApplication.getAppContext(),
                                            "(b)语音合成失败,错误码: " + errCode);
                                }

                            }
                        } else {
                            try {
                                ReaderHelper helper = activity.readerView.getHelper();
                                boolean isLastPage = helper.isLastChapter() && activity.readerView.getCurPageInfo().isLastPage();
                                // On the last page of the last chapter, ttsStopping is set before the closing
                                // notice is spoken, and nothing further is loaded.
                                if (isLastPage) {
                                    if (activity.ttsActive.get() && activity.ttsHelper != null)
                                     {  activity.ttsStopping.set(true);
                                         activity.ttsHelper.setSpeakText("已读完最后一章");
                                        activity.ttsHelper.speak();}
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Queue empty in the foreground: a visible page turn, after which
                            // onPageLoaded speaks the new page.
                            if (activity.clockRunning) {
                                activity.simulatePageTurn(true);
                            } else {
                                // In the background, the first page reached marks the read
                                // position once per resume.
                                if (activity.activeState == 0) {
                                    PageInfo tmpInfo = activity.readerView.getCurPageInfo();
                                    if (tmpInfo != null) {
                                        PageInfoPositionRecord tmpPi = tmpInfo.toPositionRecord();
                                        activity.readerView.getHelper().markReadPosition(tmpPi);
                                    }
                                }
                                activity.activeState++;
                                // The next page is loaded directly and its queue spoken.
                                activity.nextPageInfo = activity.readerView.loadNextPageInfoByTTSHelper(activity.clockRunning);
                                if (activity.nextPageInfo != null) {
                                    Queue<PageInfoPositionRecord> queue = activity.nextPageInfo.getSpeechQueue();
                                    if (queue != null && queue.size() > 0)
                                        activity.speakQueue(queue);
                                }
                                // saveRecord(false) is used because the reader is not in front;
                                // the record still goes to the DAO.
                                activity.saveRecord(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Colours the share layout for the chosen colour and template. The QR code is 58, 48 or 50 dp
     * for templates 1, 2 and 3, else 0, and the new bitmap replaces the old one.
     */
    private void applyShareTemplate(){
        TMP_MODE mode=showBuyView();
        int shareBanShiId = shareTemplateGroup.getCheckedRadioButtonId();
        int qrcode_size = shareBanShiId == R.id.layout_reader_share_ban_shi_1 ? ScreenUtil.dip2px(this, 58)
                : shareBanShiId == R.id.layout_reader_share_ban_shi_2 ?
                ScreenUtil.dip2px(this, 48)
                : shareBanShiId == R.id.layout_reader_share_ban_shi_3 ? ScreenUtil.dip2px(this, 50)
                : 0;
        coverImage = (ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_qr_code);
        coverImage.setImageDrawable(null);
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) shareBitmap.recycle();
        }
        shareBitmap = null;
        try {
            int qrcodeBackColor = mode.getAccentColor();
            int padding = 0;
            int qrcodeColor = 0;
            // Black colour: the QR code gets a 1 dp frame in qrcodeColor, with colours depending
            // on the template.
            if (colorGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_black) {
                padding = 1;
                if (shareBanShiId == R.id.layout_reader_share_ban_shi_1) {
                    qrcodeBackColor=mode.getBgColor();
                    qrcodeColor = mode.getAccentColor();
                } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_2) {
                    qrcodeBackColor = Color.parseColor("#232323");
                    qrcodeColor = Color.parseColor("#A98D5F");
                } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_3) {
                    qrcodeBackColor = Color.parseColor("#232323");
                    qrcodeColor = mode.getAccentColor();
                }
            }
            shareBitmap = CaptureActivity.encodeQrBitmap("hello", qrcode_size, null, qrcodeBackColor);
            coverImage.setImageDrawable(new BitmapDrawable(getResources(), shareBitmap));
            if (padding == 1) {
                padding = ScreenUtil.dip2px(this, 1);
                coverImage.setBackgroundColor(qrcodeColor);
                coverImage.setPadding(padding, padding, padding, padding);
            } else {
                coverImage.setBackgroundColor(0);
                coverImage.setPadding(0, 0, 0, 0);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        sharePreview.setBgColor(mode.getBgColor(), mode.getAccentColor());
        sharePreview.setLineColor(mode.getAlpha());
        shareTitle.setTextColor(mode.getAccentColor());
        shareChapter.setTextColor(mode.getAccentColor());
        logoImage.setImageResource(mode.getLogoRes());
        if(mode.getBackgroundResource()!=0)
            ((View)sharePreview.getParent()).setBackgroundResource(mode.getBackgroundResource());
        // Template 1 adds the book cover. Template 2 adds the user's icon, name and date. Template
        // 3 swaps decoration images for the colour.
        if (shareBanShiId ==R.id.layout_reader_share_ban_shi_1) {
            shareLayout.setBackgroundColor(mode.getBackgroundColor());
            ImageView bookCoverImageView = (ImageView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_cover);
            ImageLoader.loadImage(book.getGenericBookCoverURL(), book, bookCoverImageView);
        } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_2) {
            shareLayout.setBackgroundColor(mode.getBackgroundColor());
            ImageView ban_shi_2_before=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView ban_shi_2_after=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            ImageView shareUserIconIV = (ImageView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_header_iv);
            TextView shareUserIdTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTV.setTextColor(mode.getAccentColor());
            TextView shareDateTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTV.setTextColor(mode.getAccentColor());
            User user = UserUtil.getLoginUser();
            if (user != null) {
                ImageLoader.loadImage(UrlUtil.getFullUrl(user.getUserIconURL()), user, shareUserIconIV);
                shareUserIdTV.setText(user.getTempNickNameBy());
            }
            String cover_date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
            shareDateTV.setText(cover_date);
            ban_shi_2_before.setColorFilter(mode.getAlpha());
            ban_shi_2_after.setColorFilter(mode.getAlpha());
            int checkIdId=colorGroup.getCheckedRadioButtonId();
            int black_color=getResources().getColor(R.color.col_353C46);
            int white_color=getResources().getColor(R.color.col_919191);
            if(checkIdId==R.id.layout_reader_share_black){
                shareUserIdTV.setTextColor(white_color);
                shareDateTV.setTextColor(white_color);
            }else {
                shareUserIdTV.setTextColor(black_color);
                shareDateTV.setTextColor(white_color);
            }
        } else if (shareBanShiId == R.id.layout_reader_share_ban_shi_3) {
            ImageView ban_shi_3_before=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_before);
            ImageView ban_shi_3_after=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_ying_hao_after);
            TextView shareUserIdTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_user_id_tv);
            shareUserIdTV.setTextColor(mode.getAccentColor());
            TextView shareDateTV = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_date_tv);
            shareDateTV.setTextColor(mode.getAccentColor());
            User user = UserUtil.getLoginUser();
            if (user != null) {
                shareUserIdTV.setText(user.getTempNickNameBy());
            }
            String cover_date = DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");
            shareDateTV.setText(cover_date);
            int checkIdId=colorGroup.getCheckedRadioButtonId();
            if(checkIdId==R.id.layout_reader_share_white){
                ban_shi_3_before.setImageResource(R.drawable.bs3_white_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_white_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_white);
            }else if(checkIdId==R.id.layout_reader_share_black){
                ban_shi_3_before.setImageResource(R.drawable.bs3_black_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_black_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_black);
            }else if(checkIdId==R.id.layout_reader_share_pink){
                ban_shi_3_before.setImageResource(R.drawable.bs3_pink_img_top);
                ban_shi_3_after.setImageResource(R.drawable.bs3_pink_img_bottom);
                shareLayout.setBackgroundResource(R.drawable.bs3_bg_pink);
            }
            TextView shareBookLogoTV=(TextView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_tv);
            View shareBookLogoLineBeforeV=shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_before);
            View shareBookLogoLineAfterV=shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo_line_after);
            shareBookLogoTV.setTextColor(mode.getAccentColor());
            shareBookLogoLineBeforeV.setBackgroundColor(mode.getAccentColor());
            shareBookLogoLineAfterV.setBackgroundColor(mode.getAccentColor());
        }
    }
    /**
     * Inflates the template's layout into the scroll view, fills in the book title and chapter,
     * wires the listeners and shows the sheet.
     */
    private void showShareTemplate(final int shareTemplateId) {
        try {
            if (scrollView.getChildCount() > 0) scrollView.removeAllViews();
            if (shareTemplateId == R.id.layout_reader_share_ban_shi_1) {
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_1, scrollView, false);
            } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_2) {
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_2, scrollView, false);
            } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_3) {
                shareLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_share_ban_shi_3, scrollView, false);
            }
            final ViewGroup shareLayoutContent = (ViewGroup)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_pre_content_layout);
            logoImage=(ImageView)shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_logo) ;
            shareTitle = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_title_chapter);
            shareTitle.setText("摘自 《" + book.getBookTitle() + "》");
            shareChapter = (TextView) shareLayout.findViewById(R.id.layout_reader_share_ban_shi_book_chapter);
            ReaderHelper readerHelper = readerView.getHelper();
            String chapter = readerHelper.getCurChapterTitle();
            shareChapter.setText(chapter);
            closeButton.setOnClickListener(this);
            colorGroup.setOnCheckedChangeListener(this);
            shareTemplateGroup.setOnCheckedChangeListener(this);
            shareButton.setOnClickListener(this);
            shadowView.setOnClickListener(this);
            scrollView.addView(shareLayout);
            shadowView.setVisibility(View.VISIBLE);
            // Measured after layout, because the content width is 0 before that.
            shadowView.post(new Runnable() {
                public void run() {

                    TMP_MODE mode=showBuyView();
                    int accentColor=mode.getAccentColor();
                    int bgColor=mode.getBgColor();

                    int screenHeight = SupperApplication.getScreenHeight();
                    int bottomHeight = ScreenUtil.dip2px(SupperApplication.getAppContext(), 209);
                    int maxLayoutHeight =screenHeight - bottomHeight;
                    ViewGroup.LayoutParams layoutParams = shareLayout.getLayoutParams();
                    int padding = ScreenUtil.dip2px(SupperApplication.getAppContext(), 20);
                    int sharePreviewWidth = shareLayoutContent.getWidth();

                    int sharePreviewHeight;
                    int layoutHeight = 0;
                    // Template 1: preview width = content width - 34 px, and layout height =
                    // preview height + 34 + 154 dp. Templates 2 and 3 add 182 and 207 dp.
                    if (shareTemplateId == R.id.layout_reader_share_ban_shi_1) {
                        sharePreviewWidth = shareLayoutContent.getWidth() - 34;
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight() + 34;
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 154);
                    } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_2) {
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreview.setLineColor(mode.getAlpha());
                        sharePreview.setPaddingBySelf(0, padding, 0, padding);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight();
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 182);
                    } else if (shareTemplateId == R.id.layout_reader_share_ban_shi_3) {
                        sharePreview = new SharePreTextView(shareLayoutContent.getContext(), sharePreviewWidth, shareText,bgColor ,accentColor);
                        sharePreview.setPaddingBySelf(0, padding, 0, padding);
                        sharePreviewHeight = sharePreview.getAllChildViewHeight();
                        layoutHeight = sharePreviewHeight + ScreenUtil.dip2px(SupperApplication.getAppContext(), 207);
                    }
                    shareLayoutContent.addView(sharePreview, new ViewGroup.LayoutParams(sharePreviewWidth, sharePreview.getAllChildViewHeight()));
                    // Capped at the screen height less 209 dp for the bottom controls.
                    layoutHeight = Math.min(layoutHeight, maxLayoutHeight);
                    layoutParams.height = layoutHeight;
                    shareLayout.setLayoutParams(layoutParams);
                    applyShareTemplate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    ViewGroup rootView;


    /**
     * Returns the colour set for the checked colour and template; with no colour checked it
     * returns null.
     */
    public TMP_MODE showBuyView() {
        int resid = 0;
        int checkId = colorGroup.getCheckedRadioButtonId();
        TMP_MODE tmp = null;
        // White uses a fixed accent with a per-template background; template 3 uses a transparent
        // background.
        if (checkId == R.id.layout_reader_share_white) {
            int accentColor = Color.parseColor("#FFa3702d");
            int bgColor;
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgColor = Color.parseColor("#FFfaf6ed");
                resid = R.drawable.border_yellow;
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bgColor = -1;
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                accentColor = Color.parseColor("#FF5F2A1A");
                bgColor = 0;
            } else {
                bgColor = -1;
            }
            tmp = new TMP_MODE(-1, bgColor, R.drawable.share_logo_yellow, resid,
                    accentColor);
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FFEFD9AC"));
            }
        } else if (checkId == R.id.layout_reader_share_black) {
            int bgColor = Color.parseColor("#FF232323");
            int accentColor = Color.parseColor("#FFA98D5F");
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                resid = R.drawable.border_black;
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bgColor = 0;
            }
            tmp = new TMP_MODE(bgColor, bgColor, R.drawable.share_logo_black, resid,
                    accentColor);
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FF443829"));
            }
        } else if (checkId == R.id.layout_reader_share_pink) {
            int bgColor = Color.parseColor("#FFF5DEDD");
            int accentColor = Color.parseColor("#FF602B1A");
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                resid = R.drawable.border_pink;
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                accentColor = Color.parseColor("#FF5F2A1A");
                bgColor = 0;
            }
            tmp = new TMP_MODE(bgColor, bgColor, R.drawable.share_logo_pink, resid,
                    accentColor);
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FFA77B73"));
            }
        }
        return tmp;
    }

    private void buildShareImage() {
        try {

            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;

            // Captures the scroll view into coverBitmap.
            coverBitmap = ViewCaptureUtil.capture(scrollView);

            StringBuilder text = new StringBuilder();
            if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                text.append("出版+");
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                text.append("社交+");
            } else if (shareTemplateGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                text.append("文艺+");
            }
            int modeId = colorGroup.getCheckedRadioButtonId();
            if (modeId == R.id.layout_reader_share_white) {
                text.append("白色");
            } else if (modeId == R.id.layout_reader_share_black) {
                text.append("黑色");
            } else if (modeId == R.id.layout_reader_share_pink) {
                text.append("粉色");
            }
            // The sheet closes after the capture, and the immersive flags are applied again.
            clearShareView();
        } catch (Exception err) {
            err.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", err);
        }
        setImmersiveStatusBar();
    }


    /**
     * Announces the purchase in speech mode and makes the book current, then lets the base class
     * fill the sheet.
     */
    @Override
    public void refreshBuyDialog(Book book) {
        speakBuyTips("updateBuyInfo()");
        setBookInfo(book);
        super.refreshBuyDialog(book);
    }

    /**
     * After the top views reset, the book counts as on the shelf.
     */
    @Override
    protected void resetTopViews() {
        super.resetTopViews();
        setBookDbStatus(BookDBStatus.exists);
    }

    /**
     * Sends the share analytics event with the shared text.
     */
    private static class TmpShareCallBack implements Serializable, Runnable {

        private String shareText;

        public TmpShareCallBack(String shareText) {
            this.shareText = shareText;
        }

        @Override
        public void run() {
            AnalyticsUtil.onEvent("Read_Excerpt_Share", shareText);
        }
    }


    /**
     * Colour set for a share template: background colour, preview colour, logo, border drawable (0
     * for none) and accent colour.
     */
    private static class TMP_MODE implements Serializable {

        private static final long serialVersionUID = 1l;

        public static long getFormatVersion() {
            return serialVersionUID;
        }

        private int backgroundColor;

        private int bgColor;

        private int logoRes;

        private int accentColor;

        private int backgroundResource;

        /**
         * Line and tint colour, 0 unless template 2 sets one.
         */
        private int alpha = 0;

        public TMP_MODE(int backgroundColor, int bgColor,
                        int logoRes, int backgroundResource, int accentColor) {
            this.backgroundColor = backgroundColor;
            this.bgColor = bgColor;
            this.logoRes = logoRes;
            this.backgroundResource = backgroundResource;
            this.accentColor = accentColor;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getLogoRes() {
            return logoRes;
        }

        public void setLogoRes(int logoRes) {
            this.logoRes = logoRes;
        }

        public int getBackgroundResource() {
            return backgroundResource;
        }

        public void setBackgroundResource2(int backgroundResource) {
            this.backgroundResource = backgroundResource;
        }

        public int getAccentColor() {
            return accentColor;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

    }

    /**
     * 倒数计时
     */
    public class CountdownTask implements Runnable {

        /**
         * Minutes chosen (15, 30, 60 or 90), kept to name the button in messages.
         */
        private int index;

        long totalSeconds = 0;

        public CountdownTask(int index) {
            this.index = index;

            totalSeconds = index * 60;
        }

        @Override
        public void run() {
            // Runs every second on the timer executor. At the limit, EVENT_TYPE_29 ends speech and
            // the countdown stops.
            if (elapsedSeconds.get() >= totalSeconds) {
                Message done = new Message();
                done.what = SettingService.EVENT_TYPE_29;
                done.arg1 = index;
                sendMessage(done);
                stopTimer(false);
                return;
            }
            // Only seconds while speech plays are counted, so pauses extend the timer.
            if (ttsHelper == null || !ttsHelper.isSpeaking()) {
                return;
            }
            elapsedSeconds.addAndGet(1l);
            // Example: 15 minutes after 61 counted seconds leaves 839 s, shown as "13:59".
            long readSeconds = totalSeconds - elapsedSeconds.get();

            Message msg = new Message();
            msg.what = SettingService.EVENT_TYPE_26;

            msg.arg1 = index;
            long m = readSeconds / 60;
            long s = readSeconds % 60;
            msg.obj = (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
            sendMessage(msg);

        }

    }

    /**
     * Goes on with setup once the engine reports its result.
     */
    private static class InitListener2 implements InitListener {

        LinkedBlockingQueue<PageInfoPositionRecord> pendingQueue;

        WeakReference<BookReadingActivityNew> activityRef;

        public InitListener2(LinkedBlockingQueue<PageInfoPositionRecord> pendingQueue, BookReadingActivityNew activity) {
            this.pendingQueue = pendingQueue;
            activityRef = new WeakReference<BookReadingActivityNew>(activity);
        }

        @Override
        public void onInit(int i) {
            if (activityRef == null || activityRef.get() == null) return;
            BookReadingActivityNew bran = activityRef.get();
            // 0 表示初始化成功
            if (i != 0) {

                // Failure: a toast shows the code, and the engine is dropped. 21001 adds a notice.
                ToastUtil.show(SupperApplication.getAppContext(), "初始化失败，ErrorCode=" + i);
                bran.ttsHelper.destroy();
                bran.ttsHelper = null;
                // 21001: 需要手动启动语记助手
                if (i == 21001) {
                    SupperActivity.showNoticeDialog(bran,
                            "提示", "请手动启动语记助手！", "确定", null, null);
                }
            } else {
                // Success on an engine already marked inited, or one that is gone, is taken as the
                // service having been stopped: a notice appears and the engine is dropped.
                if (bran.ttsHelper == null || bran.ttsHelper.isInited()) {
                    if (bran.ttsHelper != null) {
                        bran.ttsHelper.setInited(false);
                    }
                    if (bran.ttsHelper != null) {
                        SupperActivity.showNoticeDialog(bran,
                                "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
                        if (bran.ttsHelper != null) {
                            bran.ttsHelper.destroy();
                            bran.ttsHelper = null;
                        }

                    }
                    return;
                }
                // Marked inited and paused, then it speaks the pending queue from its first
                // record, or restarts at the current page.
                bran.ttsHelper.setInited(true);
                bran.pauseTts();
                if (pendingQueue != null && pendingQueue.size() > 0) {
                    PageInfoPositionRecord record = pendingQueue.peek();

                    bran.ttsHelper.setCurrentRecord(record);

                    bran.startSpeaking(pendingQueue, true);

                } else {
                    bran.restartSpeech();
                }
            }
        }
    }

    /**
     * Sees each touch before the view; returning true consumes it.
     */
    private class ReaderTouchListener implements MyTouchListener {

        float downX;
        float downY;

        @Override
        public boolean onMyTouch(MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                PageInfo pageInfo = readerView == null ? null : readerView.getCurPageInfo();
                ArrayList<PageItem> items = pageInfo != null ? pageInfo.getItems() : null;
                if (items != null) {
                    // A tap (moved at most 10 px) inside the vertical span of a type-2 second item
                    // opens the chapter from the page's chapter info, if the network is on.
                    if (items.size() > 1 && items.get(1).getType() == 2) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            PageItem nextChapterTitleItem = items.get(1);
                            if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                                return false;
                            }
                            LogUtil.e(tag, "startY=" + downY + ",rawStartY=" + nextChapterTitleItem.getRawStartY() + ",rawEndY=" + nextChapterTitleItem.getRawEndY());
                            if (downY > nextChapterTitleItem.getRawStartY() && downY < nextChapterTitleItem.getRawEndY()) {
                                if (!NetworkUtil.isAvailable(SupperApplication.getAppContext())) {
                                    ToastUtil.show(SupperApplication.getAppContext(), "请把你的网络打开后再试！");
                                } else {
                                    try {
                                        int nextChapterIndex = pageInfo.getChapterInfo().getChapterIndex();
                                        ReadRecord record = new ReadRecord();
                                        record.setChapterIndex(nextChapterIndex);
                                        openBookWithRecord(record, false);
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While speech is active, taps in the middle third toggle the speech panel; the side
            // thirds pass through.
            if (ttsHelper != null && ttsHelper.isActive()) {
                float x = event.getX();
                float y = event.getY();
                // 点在屏幕右下角最后一个像素时不处理
                if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1) {
                    // The exact bottom-right pixel is the point simulatePageTurn taps, so it
                    // passes through.
                    return false;
                }
                // 右侧区域 不处理
                if (x >= SupperApplication.getScreenWidth() * 0.66f) {
                    return false;
                }

                // 左侧区域 不处理
                if (x <= SupperApplication.getScreenWidth() * 0.33f) {
                    return false;
                }

                // A drag of more than 10 px is not a tap and is left alone.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        // 手指移动结束后,不处理
                        return false;
                    }
                    // 0 toggles the panel.
                    updateSettingsPanel(false, 0);
                }
                return true;
            }
            return false;
        }
    }

}
