package com.pelverix.activity;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.OnlineBookStatusTask;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import manager.ChannelManager;
import api.BookApi;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class BookReadingActivityNew extends R2cActivity implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback,
        ChapterProvider, LegacyReaderCallback {

    ScheduledExecutorService scheduler;

    private volatile SimpleReaderView readerView;

    public final static Location location = new Location(BookReadingActivityNew.class.getName());

    private volatile Book book = null;

    private static volatile ReaderStyle readerStyle = null;

    View chapterPanel;

    View anchorView;

    View popupMaskView;

    View headerView;

    View footerView;

    ProgressBar loadingBar;
    ProgressBar chapterBar;
    ImageView coverImage;
    ScrollView scrollView;
    View shadowView;
    View topBar;
    ImageView buyButton3;
    ViewGroup menuContainer;
    ViewGroup bottomContainer;
    ViewGroup bottomContainer2;
    SeekBar progressSeekBar;
    private volatile List<OnLineChapterInfo> onlineChapterList;

    /**
     * Static and volatile, shared across instances and written from task callbacks.
     */
    private static volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    ImageView coverImage2;

    String shareText;

    Bitmap shareBitmap;

    TextView moreSetting;

    SearchResultAdapter searchAdapter = null;

    /**
     * Static, so it is shared by all instances and outlives the activity until cleared.
     */
    private static HashMap<String, String> buyHistory = null;

    private static List<ChapterInfo> chapterList = null;

    public static class SearchResultHandler extends Handler {

        /**
         * Weak so queued messages do not keep the adapter alive.
         */
        private WeakReference<SearchResultAdapter> adapterRef = null;

        public SearchResultHandler(SearchResultAdapter adapter) {
            if (adapter != null) {
                this.adapterRef = new WeakReference<SearchResultAdapter>(
                        adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (adapterRef != null) {
                if (adapterRef.get() != null) {
                    SearchResultAdapter adapter = adapterRef.get();
                    // a new search hit to append to the list
                    if (msg.what == 1380095568) {
                        ReglexUtil.SearchResult item = (ReglexUtil.SearchResult) msg.obj;
                        adapter.addItem(item, null);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            if (msg.what == 123456) {
                BookReadingActivityNew.setBookDbStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
            }
        }
    }

    View hintPanel;

    GridView chapterGrid;

    TextView speakerName;

    private AtomicBoolean ttsStarted;

    private volatile TTSHelper ttsHelper;

    private TtsListener ttsListener;

    ImageView bookReadingMenuIconTts;

    final static int REQUEST_CODE = 34;

    private void speakCurrentPage() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            PageInfo pageInfo = readerView.getCurPageInfo();
            Queue<PageInfoPositionRecord> queue = pageInfo.getSpeechQueue();
            if (queue != null && queue.size() > 0) {
                speakQueue(queue);
            } else if (pageInfo.isLastPage()) {
                // A last page with nothing to read reaches startSpeaking with a null queue, which
                // ends in onTtsError.
                startSpeaking(null, true);
            }
        }
    }

    private void speakQueue(Queue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null && ttsHelper.isReady()) {
            // Speech starts at once only if the engine has already started. Otherwise
            // startSpeaking just loads the queue and updates the icon.
            startSpeaking(queue, ttsHelper.isStarted());
        }
    }

    private void restartSpeech() {

        if (ttsHelper != null && ttsHelper.isReady()) {
            // Stopping before the queue is reloaded keeps speech from the old page from running
            // on.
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

        if (queue == null || queue.size() == 0) {
            onTtsError(null, this);
            return;
        }

        // The flag is set before speak() is called, so it stays true even when speak() returns an
        // error code.
        ttsStarted.set(true);

        ttsHelper.setQueue(queue);

        if (readFromCurrentPosition) {

            // The record about to be spoken is drawn first, so the page shows it before audio
            // begins.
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
     * The previous helper is destroyed first so two engines never coexist. The listener is created
     * once and reused across re-initializations.
     */
    private void initTts(LinkedBlockingQueue<PageInfoPositionRecord> queue) {
        if (ttsHelper != null) {
            ttsHelper.destroy();
        }
        // On API 23 and above, both checks must fail before permission is requested with code 110.
        // In that case no helper is created on this call, and the old one has already been
        // destroyed.
        if (Build.VERSION.SDK_INT >= 23 && !hasPermission("android.permission.WRITE_SETTINGS")
                && !Settings.System.canWrite(this)) {
            requestWriteSettingsPermission(110);
        } else {
            if (ttsListener == null) {
                ttsListener = new TtsListener(this);
            }
            ttsHelper = new TTSHelper(getApplicationContext(), ttsListener, new TtsInitListener(queue, this));
            // The timeout message is posted after 3000 ms whether or not initialization finishes
            // first.
            sendEmptyMessageDelayed(SettingService.MSG_TTS_INIT_TIMEOUT, 3000L);
        }
    }

    /**
     * Static with a weak reference, so engine callbacks do not keep the activity alive.
     */
    private static class TtsListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;

        public TtsListener(BookReadingActivityNew activity) {
            super();
            this.activityRef = new WeakReference<BookReadingActivityNew>(
                    activity);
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
         * Every completion that is not a requested release goes to onTtsError, including a null
         * error and a collected activity. When releaseTtsOnComplete is set, the flag is reset
         * first so only this one completion tears the helper down, and no error is reported.
         */
        @Override
        public void onCompleted(SpeechError error) {

            if (activityRef.get() != null) {
                if (activityRef.get().releaseTtsOnComplete.get()) {
                    activityRef.get().releaseTtsOnComplete.set(false);
                    if (activityRef.get().ttsHelper != null) {
                        activityRef.get().ttsHelper.stop();
                        activityRef.get().ttsHelper.destroy();
                        activityRef.get().ttsHelper = null;
                    }
                    return;
                }
            }

            onTtsError(error, activityRef.get());

        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

    }

    private void pauseTts() {
        if (ttsHelper != null && ttsHelper.isReady()) {
            ttsHelper.pause();
        }
    }

    /**
     * Any exception while creating or querying the utility counts as not installed.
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
     * The utility is created on the application context on first use, then reused.
     */
    public static SpeechUtility getSpeechUtility() {
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(SupperApplication.getInstance(),
                    "appid=YOUR_APP_ID");
        }
        return SpeechUtility.getUtility();
    }

    /**
     * Next page taps at (width-1, height-1), for example (1079, 1919) on a 1080x1920 screen.
     * Previous page taps at (1, 1). Pooled events are recycled after dispatch.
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

    private void simulateCenterTap() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    long start = SystemClock.uptimeMillis();
                    // Here tp holds x and fp holds y, the reverse of simulatePageTurn. A 1080x1920
                    // screen gives a tap at (540, 960).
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.toggleBottomMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // While speech is playing, the volume keys keep their normal volume role.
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
                    // The press is consumed so the volume does not change as the page turns.
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (this.bottomContainer.getVisibility() == View.VISIBLE) {
                bottomContainer.setVisibility(View.GONE);
                return true;
            }

            if (this.bottomContainer2.getVisibility() == View.VISIBLE) {
                this.toggleBottomMenu();
                return true;
            }

            if (hintPanel.getVisibility() == View.VISIBLE) {
                hintPanel.setVisibility(View.GONE);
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In volume-key page mode, key-ups are consumed even while speech is playing, though
        // onKeyDown lets those presses through.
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

    @Override
    public void onAddNote(String selectedText, PageInfoPositionRecord record) {

        // Type 1 marks a note; onHighlight uses 2. The record is not saved here but handed to the
        // note screen with request code 11.
        record.setActionType(1);

        record.setCreateTime(System.currentTimeMillis());
        record.setBookId(this.book.getBookID());

        fillRecordBookInfo(record);

        Intent intent = BookNoteAddActivity.newIntent(this, record);
        startActivityForResult(intent, 11);
    }

    /**
     * Does nothing if the record or book is null. A bookFrom of 0 or 1 becomes "1", anything else
     * "0". opState is reset to 0 and the modify time is refreshed.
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

    @Inject
    PageInfoPositionRecordDao pageRecordDao;

    @Override
    public void onHighlight(String selectedText, PageInfoPositionRecord record) {

        record.setActionType(2);

        record.setCreateTime(System.currentTimeMillis());
        record.setBookId(this.book.getBookID());

        fillRecordBookInfo(record);

        if (pageRecordDao != null) {

            try {
                // Order is save, then add to ReaderHelper, then reload. A failure skips the later
                // steps.
                pageRecordDao.saveOrUpdate(record);
                ReaderHelper.addRecord(record);
                loadCurrentPage(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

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
     * Failures are logged and shown as a toast, never thrown.
     */
    private void loadCurrentPage(boolean includeImage) {
        try {
            readerView.loadCurPageInfo(includeImage);
        } catch (Exception e) {
            LogUtil.e(tag, "Exception:", e);
            ToastUtil.show(this, "加载当前页失败！");
        }
    }

    @Override
    public void onShareClick(String selectedText) {
        this.shareText = selectedText;
        LogUtil.e(tag, "onShareClick(),text=" + selectedText);
    }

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
     * This is a soft delete: opState 2 is saved with a new modify time and the row is kept. The
     * page is then reloaded.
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
            // failure there falls back to a plain stop. The field is cleared afterwards in every
            // case.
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
                        ttsHelper.stop();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                ttsHelper = null;
            }
        }
    }

    private void showReadingMenu() {
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_book_reading_menu,
                null);
        // Five dip are converted first and then multiplied, so any rounding is scaled by 23. At
        // density 2 that is 10 px × 23 = 230 px.
        int width = ScreenUtil.dip2px(this, 5.0F) * 23;
        View searchView = view.findViewById(R.id.popup_book_reading_menu_search_tv);// 搜索页面
        View marketView = view.findViewById(R.id.popup_book_reading_menu_market_tv);// 跳转书店
        View detailView = view.findViewById(R.id.popup_book_reading_menu_book_detail);// 书籍详情页面
        View shareView = view.findViewById(R.id.popup_book_reading_menu_share);// 分享
        View deleteView = view.findViewById(R.id.popup_book_reading_menu_book_layout);
        if (book.isDownloadBook()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        searchView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        marketView.setOnClickListener(this);
        // The earlier popup is dismissed before it is replaced, so it is not left showing.
        if (popupWindow != null) {
            this.dismissPopupWindow();
        }
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // PopupWindow needs a non-null background to dismiss on outside touches and back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int screenWidth = SupperApplication.getScreenWidth();
        // The offset is measured from the anchor's left edge. On a 1080 px screen it is 1080 - 230
        // = 850.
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
     * History is loaded only for online books with a positive score, and only when the cache is
     * empty. It is static, so it is shared across instances.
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
                                // With any purchase history present, a book that must be bought
                                // whole no longer shows the buy button.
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
     * A null map is ignored, so a failed load cannot wipe the cached history.
     */
    public static void setBuyHistory(HashMap<String, String> map) {
        if (map != null) {
            buyHistory = map;
        }
    }

    /**
     * Never returns null; an empty map is created lazily.
     */
    public static HashMap<String, String> getBuyHistory() {
        if (buyHistory == null) {
            buyHistory = new HashMap<String, String>();
        }
        return buyHistory;
    }

    /**
     * A null or empty id is never treated as purchased.
     */
    public static boolean isPurchased(String chapterID) {
        return StringUtil.isNotEmpty(chapterID) && getBuyHistory() != null
                && getBuyHistory().containsKey(chapterID) ? true : false;
    }

    /**
     * Only key membership matters; the value is always empty.
     */
    public static void markPurchased(String chapterId) {
        getBuyHistory().put(chapterId, "");
    }

    /**
     * Clearing first also empties the map for any other holder of it. The next get then creates a
     * fresh one.
     */
    public static void clearBuyHistory() {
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
     * A book that is not online resets the status to unknown without any query. After the check,
     * pending chapters are downloaded.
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

                BookReadingActivityNew.this.onlineChapterList = getChaptersToDownload();

                BookReadingActivityNew.this.downloadPendingChapters();
            }

        }.execute();
    }

    /**
     * Sends one download event per chapter, with an empty user id when nobody is logged in.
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

    @Override
    protected void buyChapters(String password, final int startChapterIndex, final int batchType) {
        // A book and a non-empty static chapter list are required. Only chapters with online info
        // are passed to the task.
        if (book == null) {
            return;
        }
        if (chapterList == null || chapterList.size() == 0) {
            ToastUtil.show(this, "章节列表为空");
            return;
        }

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
                // The button is disabled before the task runs and re-enabled in onFinally, so a
                // second purchase cannot start mid-flight and the button comes back after a
                // failure too.
                BookReadingActivityNew.this.buyButton3.setEnabled(false);
            }

            @Override
            public Boolean buy(Account user) throws Exception {
                // Chapter status is cached per book id. On a miss it is fetched from the API, and
                // a failed fetch is swallowed. Only a non-empty result is cached. If any status is
                // known, the start index is forced to 0, overriding startChapterIndex.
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

            protected void onBought(Boolean t) throws Exception {
                super.onSuccess(t);

                User user = UserUtil.getLoginUser();
                String userId = user != null ? user.getUserID() : "";
                // A download event is sent for every chapter in the task's list, with an empty
                // user id when nobody is logged in.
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

                // After a batchType of -1 or a whole-book purchase, the book is reopened at the
                // current position. If the view has no record, the helper's record is used; if
                // both fail, null is passed on.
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
                // Too few coins opens the recharge dialog. Other errors show a stack trace only
                // when error display is on; otherwise default handling applies.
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
}
