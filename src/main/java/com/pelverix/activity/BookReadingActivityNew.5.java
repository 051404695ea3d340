package com.pelverix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao2;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.User;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBookMarkTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        ReaderCallback, ChapterProvider, LegacyReaderCallback {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    private static volatile ReaderStyle readerStyle = null;

    private static List<ChapterInfo> chapterList = null;

    private static volatile BookDBStatus bookDbStatus = BookDBStatus.unknow;

    View topMenuLayout;
    View bottomMenuTitleLayout;
    TextView chapterTitleText;
    TextView progressPercentText;
    View hintView;
    SeekBar progressSeekBar;
    SeekBar nightProgressSeekBar;
    View bottomBar;
    TextView clockText;
    TextView globalProgressView;
    ImageView nightIcon;

    @Inject
    ReadRecordDao2 bookDb;

    Bitmap shareBitmap;
    ScrollView scrollView2;
    SeekBar fontSizeSeekBar;
    SeekBar nightFontSizeSeekBar;
    RadioGroup themeGroup;
    View fontPanel;
    RadioButton styleRadio4;
    ImageView speedUpImage;
    ImageView speedDownImage;
    ImageView playPauseImage;
    TextView speakerName1;
    TextView speakerName2;
    TextView speakerName3;
    TextView speakerName4;
    RadioGroup speakerGroup;
    RadioGroup timerGroup;
    View bottomBar2;
    View bottomBar3;
    View defaultArea;
    View shadowView;

    private volatile SimpleReaderView readerView;

    View closeButton;
    ProgressBar loadingBar;
    ImageView moreView;
    ImageView coverImage;
    SelectionView selectionView;
    ViewGroup readerContainer;
    ViewGroup bottomContainer;
    TextView titleText;
    TextView pageText;
    SeekBar brightnessSeekBar;
    SeekBar nightBrightnessSeekBar;
    GridView chapterGrid;
    FontThemeAdapter themeAdapter;
    ViewGroup bottomContainer2;
    View chapterPanel;
    View hintPanel;
    View progressChapterPre;
    TextView currentChapter;

    private int bottomMargin = 0;

    private volatile Book book = null;
    private volatile boolean loading = false;

    /**
     * -1 means no override; any other value is used once as the chapter progress by
     * updateProgress.
     */
    private final AtomicInteger lastSpeakState;

    int currentTab;

    private boolean clockRunning;

    /**
     * -1 means no chapter has been shown yet.
     */
    private volatile int lastChapterIndex;

    private volatile TTSHelper ttsHelper;

    String shareText;

    /**
     * Static so the speech engine's callback keeps only a weak reference and never holds the
     * activity alive; every callback must expect the activity to be gone.
     */
    private static class TtsListener implements SynthesizerListener {

        WeakReference<BookReadingActivityNew> activityRef;

        public TtsListener(BookReadingActivityNew activity) {
            this.activityRef = new WeakReference<BookReadingActivityNew>(activity);
        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int arg0, int arg1, int arg2) {
        }

        /**
         * A completion while ttsStopping is set counts as a requested stop: the flag is cleared
         * and the helper is stopped, released and dropped. Any other completion, with or without
         * an error, goes to onTtsError, which may get a null activity.
         */
        @Override
        public void onCompleted(SpeechError error) {
            if (activityRef.get() != null && activityRef.get().ttsStopping.get()) {
                activityRef.get().ttsStopping.set(false);
                if (activityRef.get().ttsHelper != null) {
                    activityRef.get().ttsHelper.stop();
                    activityRef.get().ttsHelper.release();
                    activityRef.get().ttsHelper = null;
                }
            } else {
                BookReadingActivityNew.onTtsError(error, activityRef.get());
            }
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // After a recharge this reports it, closes the buy dialog, refreshes gold, reloads the
        // user's purchases and then resumes the pending purchase.
        if (event.getWhat() == SettingService.EVENT_TYPE_1) {// recharge finished
            postRunOnUi(new UITask(this, event) {

                @Override
                public void run() {
                    try {
                        BaseEvent be = (BaseEvent) getData();
                        if (be != null) {
                            Map extras = be.getExtra();
                            if (extras != null) {
                                // lastBuyType picks the pay type that is reported; -1 means no
                                // purchase was pending, so nothing is submitted.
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
                                    // Both extras must be numeric strings. A missing or malformed
                                    // value throws into the catch below, so the report is skipped
                                    // but the dialog and reload steps still run.
                                    param.setGold(Integer.parseInt((String) extras.get("_gold_")));
                                    param.setMoney(Float.parseFloat((String) extras.get("_money_")));
                                    SFHelper.submit(param);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This is a separate try so that a failed report never leaves the buy dialog
                    // open or skips the reload.
                    try {
                        hideBuyDialog();
                        refreshGoldViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With no logged-in user the purchases are not reloaded and the interrupted
                    // purchase is not resumed.
                    User user = UserUtil.getLoginUser();
                    if (user != null) {
                        new LoadUserBuyTask(getContext(), user.getUserID()) {

                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                setLoadingState(true, "executeEvent->SyncUserGoldNumTask");
                            }

                            // onFinally runs whether the reload succeeded or not, so the loading
                            // state is always cleared before the purchase is retried.
                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                setLoadingState(false, "executeEvent->SyncUserGoldNumTask");
                                // continue the purchase that was interrupted by the recharge
                                if (lastBuyType == LastBuyType.zenben_buy) {
                                    buyWholeBook(book, readerView.getCurrentReaderRecord());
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
            ReaderStyle readerStyleOfNew = (ReaderStyle) event.getData();
            // A null style is only logged; the current style stays in use.
            if (readerStyleOfNew == null) {
                LogUtil.w(tag, "executeEvent(),style is null");
            } else {
                setReaderStyle(readerStyleOfNew);
                try {
                    // A failed save is only logged, so the new style is still applied on screen.
                    bookDb.saveReaderStyle(readerStyle);// serialize style to db
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Nothing is redrawn until the reader's page helper exists.
                            if (readerView.getHelper() != null) {// reader page helper is ok
                                if (readerStyle != null) {
                                    ReaderThemeHelper.ChannelManager.getInstance().applyBackground(getGlobalView());
                                    ReaderThemeHelper.ChannelManager.getInstance().applyBrightness(getGlobalView());
                                    readerView.updateReaderStyle(readerStyle.getTextStyle(), true);
                                }
                                // Speech is paused and restarted on the current page so that it
                                // follows the re-laid-out text.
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
     * Lays the themes out as one horizontal row, with one column per theme, sized so that about
     * four fit the screen width. For example, a 1080 px screen with 25 dip = 75 px gives
     * expectedWidth 1005, columnWidth 1005 / 4 - 15 = 236, and for 6 themes totalWidth 236 * 6 +
     * 75 = 1491.
     */
    private void setupThemeGrid() {
        // readerStyle must already be set; a null style throws here.
        String theme = readerStyle.getThemeId();
        this.themeAdapter = new FontThemeAdapter(this);
        for (FontTheme fontTheme : ThemeManager.getFontThemes()) {
            boolean isCurrent = fontTheme.getId().equals(theme);
            this.themeAdapter.addItem(fontTheme, new FontThemeHolder(isCurrent));
        }
        this.chapterGrid.setAdapter(themeAdapter);
        this.chapterGrid.setOnItemClickListener(this);
        this.chapterGrid.setOnTouchListener(this);
        int dropCount = themeAdapter.getCount();
        int space = ScreenUtil.dip2px(this, 25);
        int expectedWidth = SupperApplication.getScreenWidth() - space;
        int columnWidth = expectedWidth / 4 - (space / 5);
        int totalWidth = columnWidth * dropCount + space;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.chapterGrid.getLayoutParams();
        if (layoutParams == null) {
            // -1 is MATCH_PARENT for the height.
            layoutParams = new LinearLayout.LayoutParams(totalWidth, -1);
        } else {
            layoutParams.width = totalWidth;
        }

        this.chapterGrid.setLayoutParams(layoutParams);
        this.chapterGrid.setColumnWidth(columnWidth);
        this.chapterGrid.setHorizontalSpacing(0);
        // NO_STRETCH and one column per item keep every column at the computed width in a single
        // row.
        this.chapterGrid.setStretchMode(GridView.NO_STRETCH);
        this.chapterGrid.setNumColumns(dropCount);

    }

    private void toggleBottomMenu() {
        int visibility = this.bottomContainer2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        this.bottomContainer2.setVisibility(visibility);
        // For a non-online book with a score of 0, the buy button is hidden whenever the menu is
        // toggled.
        if (this.book != null && this.book.getBookType() != Book.BookType.ONLINE) {
            if (this.book.getBookScore() == 0f) {
                setBuyButtonVisible2(false, "toggleForBottomMenuLayout()");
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
                // A GONE hint becomes INVISIBLE, so it takes up its space before the delayed
                // fade-in.
                if (this.hintView.getVisibility() != View.VISIBLE) {
                    this.hintView.setVisibility(View.INVISIBLE);
                }
                // After 300 ms EVENT_TYPE_28 fades the hint in, and that in turn schedules the
                // fade-out 1500 ms later.
                sendEmptyMessageDelayed(SettingService.EVENT_TYPE_28, 300);
            }
        }
        updateProgressViews();
        // A hidden menu means fullscreen, an immersive status bar and a zero top margin; a shown
        // menu leaves fullscreen and restores bottomMargin.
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

    private void toggleToolbar() {
        int visibility = this.bottomContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        this.bottomContainer.setVisibility(visibility);
        updateBottomMenuLayout();
    }

    /**
     * @param isshow 0 toggles the panel, 1 shows it, any other value hides it
     */
    private void updateSettingsPanel(boolean force, int isshow) {
        int visible = View.GONE;
        if (isshow == 0) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                visible = View.GONE;
            } else {
                visible = View.VISIBLE;
            }
        } else if (isshow == -1) {
        } else if (isshow == 1) {
            visible = View.VISIBLE;
        }
        this.bottomBar.setVisibility(visible);
        // Each time the panel is shown, speakers are reloaded, the play icon follows the speaking
        // state and the icons are tinted for day or night.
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
            speedDownImage.setColorFilter(col);
            speedUpImage.setColorFilter(col);
            themeGroup.setOnCheckedChangeListener(this);
        }
        updateFontSeekBars();
        if (visible != View.VISIBLE) {
            // When the panel is hidden, speakers are reloaded only if forced.
            if (force) {
                loadSpeakers();
            }
        }
    }

    private void exitReading() {
        setResult(RESULT_OK);
        // Speech is released before any dialog or finish, so reading aloud stops on every exit
        // path.
        if (this.ttsHelper != null) {
            this.ttsHelper.release();
            this.ttsHelper = null;
        }
        if (this.book != null && (this.book.getBookType() == Book.BookType.ONLINE)) {
            // Only an online book known not to be in the database is offered for the shelf; any
            // other status, including unknow, just finishes.
            if (bookDbStatus == BookDBStatus.unexists) {
                // With auto-add books pending, the book is added without asking.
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

    private void updateBottomMenuLayout() {
        if (isNightMode()) {
            this.brightnessSeekBar.setVisibility(View.GONE);
            this.nightBrightnessSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.brightnessSeekBar.setVisibility(View.VISIBLE);
            this.nightBrightnessSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateFontSeekBars() {
        if (isNightMode()) {
            this.fontSizeSeekBar.setVisibility(View.GONE);
            this.nightFontSizeSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.fontSizeSeekBar.setVisibility(View.VISIBLE);
            this.nightFontSizeSeekBar.setVisibility(View.GONE);
        }
    }

    private void setBottomMenuMargin(int margin) {
        // A negative margin becomes 0. A margin above half the screen height is replaced by 50,
        // not by the half: with a 1920 px screen, 1000 becomes 50.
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
            // The container must sit in a RelativeLayout; only its top margin is changed.
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (lp != null) {
                lp.setMargins(0, margin, 0, 0);
                contentLayout.setLayoutParams(lp);
            }
        }
    }

    private void decreaseFontSize() {
        int currentFontSize = readerStyle.getFontSize();
        // 30 is the floor. At the floor titleText is disabled and nothing is reloaded; otherwise a
        // step that would pass 30 stops at 30.
        if (currentFontSize <= 30) {
            ToastUtil.show(this, "已经是最小字体");
            this.titleText.setEnabled(false);
            return;
        }
        this.pageText.setEnabled(true);
        currentFontSize -= ReaderStyle.FONT_SIZE_STEP;
        if (currentFontSize < 30) {
            currentFontSize = 30;
        }
        readerStyle.setFontSize(currentFontSize);
        reloadPages(true);
    }

    private void increaseFontSize() {

        int currentFontSize = readerStyle.getFontSize();
        // At MAX_FONT_SIZE pageText is disabled and nothing is reloaded; otherwise the step is
        // clamped to the maximum.
        if (currentFontSize >= ReaderStyle.MAX_FONT_SIZE) {
            ToastUtil.show(this, "已经是最大字体");
            this.pageText.setEnabled(false);
            return;
        }
        this.titleText.setEnabled(true);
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
     * Both font controls are disabled during the relayout and re-enabled in finally, even if
     * loading fails. A failure while applying the style does not prevent reloading the current
     * page.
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
        this.titleText.setClickable(enabled);
        this.pageText.setClickable(enabled);
        this.titleText.setEnabled(enabled);
        this.pageText.setEnabled(enabled);
    }

    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            super.hideSoftInput(view.getWindowToken());
            // The loading flag is cleared only when some view had focus.
            this.loading = false;
        }
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // -3 is the retry that updateProgress schedules when the page was not laid out yet.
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
            // arg1 picks the timer button; EVENT_TYPE_26 shows the countdown text, and
            // EVENT_TYPE_29 restores the minutes label and stops speech.
            RadioButton obj = getTimerButton(msg.arg1);
            if (obj != null) {
                obj.setText(msg.obj.toString());
            }
        } else if (msg.what == SettingService.EVENT_TYPE_29) {
            RadioButton obj = getTimerButton(msg.arg1);
            if (obj != null) {
                obj.setText(msg.arg1 + "分钟");
            }
            if (this.ttsHelper != null) {
                stopTts();
            }
        } else if (msg.what == SettingService.EVENT_TYPE_30) {
            setLoadingState(false, "WHAT_CLOSE_DIALOG");
        } else if (!clockRunning) {
            this.removeMessage(SettingService.EVENT_TYPE_24);
        } else if (msg.what == SettingService.EVENT_TYPE_24) {
            String clock = DateUtil.formatDate(System.currentTimeMillis(), "HH:mm");
            clockText.setText(clock);
            // Removing before rescheduling keeps a single pending tick, repeating every 45 s.
            removeMessage(SettingService.EVENT_TYPE_24);
            sendEmptyMessageDelayed(SettingService.EVENT_TYPE_24, 45000l);
        } else if (msg.what == SettingService.EVENT_TYPE_25) {
            if (ttsHelper != null) {
                if (!ttsHelper.isReady()) {
                    ToastUtil.show(this, "讯飞语音服务启动失败！请手动打开讯飞语音App", Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void updateChapterTitle() {
        ReadRecord record = this.readerView.getCurrentReaderRecord();
        if (record != null) {
            try {
                // A negative index is reset to 0 in the record itself, not just for this lookup.
                if (record.getChapterIndex() < 0) {
                    record.setChapterIndex(0);
                }
                ChapterInfo chapter = chapterList.get(record.getChapterIndex());
                String tmpTitle = chapter.getTitle();
                // A null or blank title is shown as is; any other title is trimmed and its line
                // breaks are removed.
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
            sendEmptyMessageDelayed(SettingService.EVENT_TYPE_24, 45000l);
            // The "1" source allows updateProgress to schedule a retry when no page info exists
            // yet.
            updateProgress((PageInfo) null, "1");
            onPageShown();
        }
    }

    /**
     * Each chapter takes an equal share of the book, and the share read within the chapter is
     * measured by the text length of its page items. For example, with 10 chapters and chapter 3,
     * minNum = 30 and percentOfChapter = 10. With items of 100, 200 and 300 characters and end
     * index 0, curNum = 100 + 100 = 200 and totalNum = 600, so the book is at 30 + 10 * 200 / 600
     * = 33.33 and the chapter at 33.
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
                if (curPageInfo != null && curPageInfo.getPagePosition() != null) {
                    curChapterIndex = curPageInfo.getPagePosition().getChapterIndex();
                }
                double minNum = curChapterIndex * 100.0 / chapterSize;
                double percentOfChapter = (curChapterIndex + 1) * 100.0 / chapterSize - minNum;

                int curNum = 0;
                int totalNum = 0;

                List<PageItem> tmpList = this.readerView.getHelper().getPageItems(curChapterIndex);

                int tmpEndShowableIndex = Math.max(this.readerView.getHelper().getEndShowableIndex(), 0);
                if (curPageInfo != null && curPageInfo.getPagePosition() != null) {
                    tmpEndShowableIndex = Math.max(curPageInfo.getPagePosition().getEndShowableIndex(), 0);
                    LogUtil.e(tag, "proStr=,tmpEndShowableIndex(1)=" + tmpEndShowableIndex);
                } else {
                    if (tmpEndShowableIndex == 0) {
                        tmpEndShowableIndex = this.readerView.getHelper().getCurrentPage().getEndIndex();
                    }
                    LogUtil.e(tag, "proStr=,tmpEndShowableIndex(2)=" + tmpEndShowableIndex);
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
                        curNum = totalNum + temp_curNum;
                    }
                    indexNum++;

                }

                // If the end index matched no item, the whole chapter counts as read.
                if (curNum == 0) {
                    curNum = totalNum;
                }
                double highProgress = percentOfChapter * curNum / totalNum;

                int curProgressOfChapter = Math.min((int) (curNum * 100.0F / totalNum), 100);

                // A value other than -1 in lastSpeakState overrides the chapter progress once; it
                // is reset right after use.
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

                // Only with page info are the record's book and chapter progress written. Without
                // it, the display prefers the book's saved progress and the record is left as it
                // was.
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
            // "[.]" splits on a literal dot. For example, "33.3333" becomes "33.33", while "33"
            // and "33.5" stay unchanged.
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
     * Only a current read record leads to a bookmark, saved with the chapter title and the current
     * page text. If the page text cannot be read, the failure is logged and the bookmark is saved
     * with no excerpt.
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
                        // The success toast is shown whatever boolean the task returns.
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
}
