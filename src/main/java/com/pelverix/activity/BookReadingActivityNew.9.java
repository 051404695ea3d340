package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.Book;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.ViewCaptureUtil;
import com.pelverix.widget.BatteryView;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ChapterProvider, LegacyReaderCallback {

    static final int REQUEST_CODE = 34;

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * Counts seconds of actual speech for the sleep timer and is read against each task's limit.
     */
    private volatile AtomicLong elapsedSeconds;

    TextView titleText;

    TextView titleText2;

    BatteryView batteryView;

    TextView pageText;

    SeekBar brightnessSeekBar;

    View chapterPanel;

    View bottomMenuOptions;

    View bottomMenuYunyin;

    View bottomMenuNight;

    View bottomMenuTopLeft;

    ProgressBar chapterBar;

    ImageView backImage;

    ViewGroup menuContainer;

    View topBar;

    RadioGroup fontSizeGroup;

    View bottomBar;

    ViewGroup rootView;

    RadioGroup colorGroup;

    ImageView coverImage2;

    ScrollView scrollView;

    private volatile TTSHelper ttsHelper;
    /**
     * When true, the next onCompleted tears the helper down instead of treating the completion as
     * an error.
     */
    private final AtomicBoolean ttsStopping;


    private volatile SimpleReaderView readerView;


    private Bitmap coverBitmap;


    /**
     * Maps the checked colour and style to share-card colours. It returns null when no colour
     * button is checked. A bgColor of -1 is opaque white and 0 is fully transparent. For style 2
     * only, setAlpha receives a full ARGB colour.
     */
    public TMP_MODE showBuyView() {
        int resid = 0;
        int checkId = colorGroup.getCheckedRadioButtonId();
        TMP_MODE tmp = null;
        if (checkId == R.id.layout_reader_share_white) {
            int accentColor = Color.parseColor("#FFa3702d");
            int bgColor;
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                bgColor = Color.parseColor("#FFfaf6ed");
                resid = R.drawable.border_yellow;
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                bgColor = -1;
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                accentColor = Color.parseColor("#FF5F2A1A");
                bgColor = 0;
            } else {
                bgColor = -1;
            }
            tmp = new TMP_MODE(-1, bgColor, R.drawable.share_logo_yellow, resid,
                    accentColor);
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FFEFD9AC"));
            }
        } else if (checkId == R.id.layout_reader_share_black) {
            int bgColor = Color.parseColor("#FF232323");
            int accentColor = Color.parseColor("#FFA98D5F");
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                resid = R.drawable.border_black;
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                bgColor = 0;
            }
            // For black and pink, the same value is passed as both backgroundColor and bgColor, so
            // style 3 makes both transparent.
            tmp = new TMP_MODE(bgColor, bgColor, R.drawable.share_logo_black, resid,
                    accentColor);
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FF443829"));
            }
        } else if (checkId == R.id.layout_reader_share_pink) {
            int bgColor = Color.parseColor("#FFF5DEDD");
            int accentColor = Color.parseColor("#FF602B1A");
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                resid = R.drawable.border_pink;
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
                accentColor = Color.parseColor("#FF5F2A1A");
                bgColor = 0;
            }
            tmp = new TMP_MODE(bgColor, bgColor, R.drawable.share_logo_pink, resid,
                    accentColor);
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                tmp.setAlpha(Color.parseColor("#FFA77B73"));
            }
        }
        return tmp;
    }

    private void buildShareImage() {
        try {

            // The previous capture is recycled before a new one is taken, so only one share bitmap
            // is held at a time.
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;

            coverBitmap = ViewCaptureUtil.capture(scrollView);

            StringBuilder text = new StringBuilder();
            if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_1) {
                text.append("出版+");
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_2) {
                text.append("社交+");
            } else if (fontSizeGroup.getCheckedRadioButtonId() == R.id.layout_reader_share_ban_shi_3) {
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
            clearShareView();
        } catch (Exception err) {
            err.printStackTrace();
            LogUtil.e(tag, "handShareSelectText err:", err);
        }
        // The immersive status bar is restored even when the capture throws.
        setImmersiveStatusBar();
    }


    @Override
    public void refreshBuyDialog(Book book) {
        speakBuyTips("updateBuyInfo()");
        // Book info is set before the superclass refreshes the dialog, so the dialog can read the
        // new book.
        setBookInfo(book);
        super.refreshBuyDialog(book);
    }

    @Override
    protected void resetTopViews() {
        super.resetTopViews();
        setBookDbStatus(BookDBStatus.exists);
    }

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


    private static class TMP_MODE implements Serializable {

        /**
         * The serialized form of this class depends on this value, and getFormatVersion reports
         * it.
         */
        private static final long serialVersionUID = 1l;

        public static long getFormatVersion() {
            return serialVersionUID;
        }

        private int backgroundColor;

        private int bgColor;

        private int logoRes;

        private int accentColor;

        private int backgroundResource;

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

    public static class SearchResultHandler extends Handler {

        private WeakReference<SearchResultAdapter> adapterRef;

        public SearchResultHandler(SearchResultAdapter adapter) {
            // The adapter is held weakly so a queued message cannot keep it alive. A null or
            // collected adapter simply skips search results.
            adapterRef = null;
            if (adapter != null) {
                adapterRef = new WeakReference<SearchResultAdapter>(adapter);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (adapterRef != null && adapterRef.get() != null) {
                SearchResultAdapter adapter = adapterRef.get();
                // 搜索结果回调
                if (msg.what == 1380095568) {
                    ReglexUtil.SearchResult sr = (ReglexUtil.SearchResult) msg.obj;
                    adapter.addItem(sr, null);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            // 书籍是否已存在
            if (msg.what == 123456) {
                setBookDbStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
            }

        }

    }

    /**
     * 倒数计时
     */
    public class CountdownTask implements Runnable {

        private int index;

        long totalSeconds = 0;

        public CountdownTask(int index) {
            this.index = index;

            // The index is a number of minutes and becomes the limit in seconds, so 30 gives 1800.
            totalSeconds = index * 60;
        }

        @Override
        public void run() {
            // Ending is checked before the speaking test, so a finished timer fires once even
            // while speech is paused. A limit of 0 minutes completes on the first run.
            if (elapsedSeconds.get() >= totalSeconds) {
                sendEmptyMessage(SettingService.EVENT_TYPE_TIMER_COMPLETE);
                stopTimer(false);
                return;
            }
            // Time only advances while speech is actually playing. A paused or torn-down helper
            // freezes the countdown instead of letting it run out.
            if (ttsHelper == null || !ttsHelper.isSpeaking()) {
                return;
            }
            elapsedSeconds.addAndGet(1l);
            // Remaining time is shown as mm:ss. With index 5, totalSeconds is 300; after 75
            // counted ticks, 225 seconds remain, which shows as "03:45". Minutes above 99 print
            // with three digits.
            long readSeconds = totalSeconds - elapsedSeconds.get();

            Message msg = new Message();
            msg.what = SettingService.EVENT_TYPE_TIMER_UPDATE;

            msg.arg1 = index;
            long m = readSeconds / 60;
            long s = readSeconds % 60;
            msg.obj = (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
            sendMessage(msg);

        }

    }

    private static class TtsListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;

        public TtsListener(BookReadingActivityNew activity) {
            activityRef = new WeakReference<BookReadingActivityNew>(activity);
        }

        @Override
        public void onBufferProgress(int i, int i2, int i3, String s) {

        }


        @Override
        public void onEvent(int i, int i2, int i3, Bundle bundle) {

        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int i, int i2, int i3) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {

            // The ttsStopping flag separates a deliberate stop from a natural end. When it is set,
            // the flag is cleared and the helper is stopped, destroyed and dropped. Any other
            // completion, including one with a null error, goes to onTtsError, which may receive a
            // null activity.
            if (activityRef.get() != null && activityRef.get().ttsStopping.get()) {
                activityRef.get().ttsStopping.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stop();
                    activityRef.get().ttsHelper.destroy();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                SpeechError error = speechError;
                BookReadingActivityNew.onTtsError(error, activityRef.get());
            }

        }
    }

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

                ToastUtil.show(SupperApplication.getAppContext(), "初始化失败，ErrorCode=" + i);
                bran.ttsHelper.destroy();
                bran.ttsHelper = null;
                // 21001: 需要手动启动语记助手
                if (i == 21001) {
                    SupperActivity.showTipDialog(bran,
                            "提示", "请手动启动语记助手！", "确定", null, null);
                }
            } else {
                // A success callback for a helper that is already inited, or that is gone, is not
                // a first start. The helper is marked uninited, the user is warned, the helper is
                // destroyed, and nothing is spoken.
                if (bran.ttsHelper == null || bran.ttsHelper.isInited()) {
                    if (bran.ttsHelper != null) {
                        bran.ttsHelper.setInited(false);
                    }
                    if (bran.ttsHelper != null) {
                        SupperActivity.showTipDialog(bran,
                                "温馨提示", "讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！", "确定", null, null);
                        if (bran.ttsHelper != null) {
                            bran.ttsHelper.destroy();
                            bran.ttsHelper = null;
                        }

                    }
                    return;
                }
                bran.ttsHelper.setInited(true);
                // Speech is paused before the start position is chosen, so the new session does
                // not overlap whatever was playing.
                bran.pauseTts();
                if (pendingQueue != null && pendingQueue.size() > 0) {
                    // peek leaves the record at the head of the queue, so startSpeaking still
                    // receives the full pending queue. The first record is only used to seed the
                    // helper's current position.
                    PageInfoPositionRecord record = pendingQueue.peek();

                    bran.ttsHelper.setCurrentRecord(record);

                    bran.startSpeaking(pendingQueue, true);

                } else {
                    bran.restartSpeech();
                }
            }
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw "level" extra is passed through without scaling against the battery's
                // maximum.
                int status = intent.getExtras().getInt("level");
                batteryView.setPower(status);
            }
        }
    }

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
                    // This only applies when the second item on the page has type 2, the
                    // chapter-title item. The tap must start strictly between that item's raw
                    // start and end Y.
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
                                        // The chapter index comes from the current page's chapter
                                        // info, and the book is reopened at that chapter.
                                        int nextChapterIndex = pageInfo.getChapterInfo().getChapterIndex();
                                        ReadRecord record = new ReadRecord();
                                        record.setChapterIndex(nextChapterIndex);
                                        openBookWithRecord(record, false);
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                }
                                // The tap is consumed even when there is no network, so the page
                                // does not also turn.
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While TTS is active, only the middle third of the screen toggles the settings panel.
            // On a 1080 px wide screen that is x between 356.4 and 712.8. Taps on either side fall
            // through to other handlers.
            if (ttsHelper != null && ttsHelper.isActive()) {
                float x = event.getX();
                float y = event.getY();
                // 点在屏幕右下角最后一个像素时不处理
                if (x == SupperApplication.getScreenWidth() - 1 && y == SupperApplication.getScreenHeight() - 1) {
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

                // A movement of more than 10 px in either axis between down and up counts as a
                // drag, not a tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        // 手指移动结束后,不处理
                        return false;
                    }
                    updateSettingsPanel(false, 0);
                }
                // Every centre event is consumed, including DOWN and MOVE, so the reader does not
                // turn pages under it.
                return true;
            }
            return false;
        }
    }


}
