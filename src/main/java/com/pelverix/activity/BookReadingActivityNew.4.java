package com.pelverix.activity;

import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ToastUtil;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.holder.FontThemeState;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.FontTheme;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ScreenBrightnessUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import config.ChannelManager;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, ReaderCallback, ChapterProvider, LegacyReaderCallback {

    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    /**
     * This style is static, so every instance of this activity shares it.
     */
    private static volatile ReaderStyle readerStyle = null;

    View progressChapterPre;
    View bottomBar;
    TextView progressPercentText;
    View hintView;
    SeekBar progressSeekBar;
    SeekBar nightProgressSeekBar;
    View hintPanel;
    ImageView buyButton3;
    View popupMaskView;
    ScrollView scrollView;
    View anchorView;
    SeekBar portraitSeekBar;
    SeekBar landscapeSeekBar;
    RadioGroup themeGroup;
    View brightnessPanel;
    View bottomBar2;
    RadioButton styleRadio1;
    ImageView speed_up_image;
    ImageView speed_down_image;
    ImageView play_pause_image;
    TextView speakerName1;
    TextView speakerName2;
    TextView speakerName3;
    TextView commentBadge;
    RadioGroup colorGroup;
    View closeButton;
    View coverView;
    View topBar;

    private volatile SimpleReaderView readerView;

    View chapterPanel;
    ProgressBar loadingBar;
    ProgressBar chapterBar;
    ImageView buyButton1;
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
    View bottomMenuDir;
    View arrowView;
    View bottomMenuOptions;
    View bottomMenuYunyin;
    View bottomMenuComments;
    View bottomMenuNight;
    View bottomMenuTopLeft;
    TextView titleText3;

    private volatile Book book = null;

    private final AtomicLong buyStatus;

    private AtomicBoolean ttsActive;

    private final AtomicInteger lastSpeakState;

    private final AtomicLong lastTime;

    private volatile int speakProgress;

    private final AtomicLong lastOpenTime;

    private volatile TTSHelper ttsHelper;

    ScheduledExecutorService scheduler;

    ScheduledFuture scheduledTask;

    private volatile String bookKey;

    String shareText;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == topBar) {
            // the top bar consumes the click
        } else if (v == buyDialogView) {
            // The status drops from 1 to 0. The book reopens at the start only if the current page
            // has no lines to show.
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
            // This is the source tag passed to the details screen: class name, title, type and
            // origin joined by underscores.
            String emmagee = BookReadingActivityNew.class.getSimpleName() + "_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom();
            startActivity(BookDetailsActivity.createIntent(this, book, emmagee));

        } else if (v == speakerName1 || v == speakerName2 || v == speakerName3) {
            selectSpeaker((TextView) v, true);
        } else if (v == play_pause_image) {
            if (this.ttsHelper != null) {
                if (this.ttsHelper.isSpeaking()) {
                    ttsHelper.pause();
                    AnalyticsUtil.onEvent("Speaking_Operation", "暂停");

                } else if (this.ttsHelper.isPaused() || ttsHelper.getPlayStatus() == TTSHelper.PlayStatus.none) {
                    // A helper that is not prepared is stopped before play, so playback starts
                    // again from a reset state.
                    if (this.ttsHelper.isPrepared()) {
                        ttsHelper.play();
                    } else {
                        this.ttsHelper.stop();
                        ttsHelper.play();
                    }
                    AnalyticsUtil.onEvent("Speaking_Operation", "播放");
                }
                // The page is redrawn and the icon updated on every tap, even when neither branch
                // above ran.
                readerView.reDraw(ttsHelper.getSpeakingInfo());
                updateTtsIcon();
            }
        } else if (v == speed_down_image) {
            // This button opens the previous chapter. The first-chapter check stops the index from
            // going below 0.
            ttsActive.set(true);
            if (ReaderStyle.isNight()) {
                play_pause_image.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                play_pause_image.setColorFilter(getResources().getColor(R.color.col_353C46));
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
        } else if (v == speed_up_image) {
            // This button opens the next chapter. The last-chapter check stops the index from
            // going past the end.
            ttsActive.set(true);
            if (ReaderStyle.isNight()) {
                play_pause_image.setColorFilter(getResources().getColor(R.color.ls_b_r_img_col_night));
            } else {
                play_pause_image.setColorFilter(getResources().getColor(R.color.col_353C46));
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
                // This event is logged even when no current record exists.
                AnalyticsUtil.onEvent("Speaking_Operation", "下一章");
            }
        } else if (v == closeButton) {
            clearShareView();
        } else if (v == coverView) {
            buildShareImage();
        } else if (v == brightnessPanel) {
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
            startActivityForResult(BookReadSearchActivity.createIntent(this, book), 114);
        } else if (v == titleText) {
            decreaseFontSize();
        } else if (v == pageText) {
            increaseFontSize();
        } else if (v == this.bottomMenuDir) {
            AnalyticsUtil.onEvent("Read_Tabbar_Click", "目录");
            ReadRecord _readerRecord = readerView.getCurrentReaderRecord();
            if (_readerRecord == null) {
                ToastUtil.show(this, "helper 未初始化成功！");
            } else {
                toggleBottomMenu();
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
            Book.BookType lBookType = book.getBookType();
            // Online books open the discussion for the current chapter. The file formats below
            // open the web community page, and any other type opens the book club page.
            if (lBookType == Book.BookType.ONLINE) {
                PageInfo pageInfo = readerView.getCurPageInfo();
                ReadRecord readRecord = pageInfo.getReadRecord();
                String chapterId = readerView.getHelper().getChapterId(readRecord.getChapterIndex());
                String title = readerView.getHelper().getChapterTitle(readRecord.getChapterIndex());
                AnalyticsUtil.onEvent("Read_Nav_Click", "章节评论");
                startActivity(BookReadChapterDiscussActivity.createIntent(this, chapterId, title, book));
            } else if (lBookType == Book.BookType.EPUB || lBookType == Book.BookType.PDF || lBookType == Book.BookType.TXT
                    || lBookType == Book.BookType.PDFV2 || lBookType == Book.BookType.EBK2 || lBookType == Book.BookType.UMD) {
                String url = "http://m.reader.example/client/community/home/";
                url = RespURLInfo.makeCheckTokenUrl(url, book.getBookID());
                startActivity(WebViewActivity.newIntent(this, book.getBookTitle(), url, false));
            } else {
                BookClub lBookClub = new BookClub(book.getBookID(), book.getBookDesc(), book.getBookTitle(), book.getBookCoverURL(), 0);

                lBookClub.setCartoon(book.isCartoonBook());

                startActivity(BookClubSpecialActivity.createIntent(this, lBookClub, lBookClub.isCartoon()));
            }


            // The badge is hidden whichever comment screen opened.
            commentBadge.setVisibility(View.GONE);
        } else if (v == this.bottomMenuNight) {
            // The current mode is read from the stored setting. The setting, the style and the
            // status bar are all flipped before the pages reload, so the reload uses the new
            // colours.
            boolean inPigMode = "night".equals(ChannelManager.getInstance().getReadMode());
            AnalyticsUtil.onEvent("Read_Tabbar_Click", inPigMode ? "白天" : "黑夜");
            String str = inPigMode ? "day" : "night";
            ChannelManager.getInstance().setReadMode(str);
            sendEvent(new BaseEvent(Location.any, SettingService.EVENT_READ_MODE_CHANGED));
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
        } else if (v == bottomBar) {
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

        } else if (v == bottomBar2) {
            this.exitSpeakMode();
        } else if (v == hintPanel) {
            this.updateSettingsPanel(false, 0);
        } else if (v == this.buyButton3) {
            if (readerView == null || readerView.getHelper() == null) {
                return;
            }


            VipInfo vipInfo = UserUtil.getVipInfo();
            int flag = -1;

            // The flag records the branch taken. 1 is a book with no score, 2 and 3 are VIP with
            // free time left, and 5 is a paid batch purchase. A whole-book purchase returns here
            // without using a flag.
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
                        this.buyWholeBook(book);
                        return;
                    } else {
                        AnalyticsUtil.onEvent("Read_Nav_Click", "批量购买");
                        buyButton3.setImageResource(R.drawable.ic_book_read_buy);
                        flag = 5;
                    }
                }
            }

            if (book != null && book.isImportedBook()) {
                this.setBuyButtonVisible2(false, "book.isImportedBook()");
            }

            // Flag 1 starts batch download only for online books. Flags 2 and 3 start it only when
            // the book is online and not sold whole.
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

    private void startBatchBuy() {
        // The purchase type is recorded before the batch view is shown. The buy dialog is then
        // hidden if it is still visible.
        setLastBuyType(LastBuyType.batch_buy);
        showBatchBuyView();
        if (buyDialogView.getVisibility() == View.VISIBLE) {
            buyDialogView.setVisibility(View.GONE);
        }
        this.toggleBottomMenu();
    }

    /**
     * This is the position of the very first character: chapter 0, page 0, offset 0.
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
     * Speech is stopped before the helper is destroyed. The field is nulled so the null checks in
     * the click handlers skip TTS actions afterwards.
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

        // The theme group stops reporting changes once speech mode ends.
        themeGroup.setOnCheckedChangeListener(null);


        stopTimer(true);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on registered views are passed on to the activity's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
        super.onItemClick(parent, view, position, index);

        if (parent == this.chapterGrid) {
            // The theme is matched by id, so exactly the items with that id end up selected.
            String styleId = themeAdapter.getItem(position).getData().getId();
            for (AdapterItem<FontTheme, FontThemeState> item : themeAdapter.getItems()) {
                boolean checked = item.getData().getId().equals(styleId);
                item.getState().setSelected(checked);
            }
            readerStyle.setThemeId(styleId);
            // Choosing a theme while in night mode switches the stored mode back to day and swaps
            // which bar is visible.
            if (isNightMode()) {
                ChannelManager.getInstance().setReadMode("day");
                sendEvent(new BaseEvent(Location.any, SettingService.EVENT_READ_MODE_CHANGED));
                brightnessSeekBar.setVisibility(View.VISIBLE);
                fontSizeSeekBar.setVisibility(View.GONE);
            }
            this.reloadPages(true);

            themeAdapter.notifyDataSetChanged();
            AnalyticsUtil.onEvent("Read_Setting_Used", "背景_" + themeAdapter.getItem(position).getData().getName());


        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        if (seekBar == this.brightnessSeekBar || seekBar == this.fontSizeSeekBar) {
            if (fromUser) {
                // A manual drag switches off automatic brightness first.
                if (ScreenBrightnessUtil.isAutoMode(this.getContentResolver())) {
                    ScreenBrightnessUtil.stopAutoMode(this);
                }
                progress = Math.max(seekBar.getProgress(), 0);
                // Dragging from 0 to 100 lowers the mask alpha from 0.5 to 0.0. For example, 40
                // gives 0.3.
                popupMaskView.setAlpha(0.5f - progress * 0.005f);
                if (seekBar == fontSizeSeekBar) {
                    // Both bars show the same value. setProgress called from code reports fromUser
                    // as false, so this mirroring does not loop back into this branch.
                    brightnessSeekBar.setProgress(progress);
                } else if (seekBar == brightnessSeekBar) {
                    fontSizeSeekBar.setProgress(progress);
                }
            }

        } else if (seekBar == this.progressSeekBar || seekBar == this.nightProgressSeekBar) {
            if (fromUser) {
                // The jump target is capped at 99 percent. The value stays in lastSpeakState until
                // the drag ends.
                lastSpeakState.set(Math.min(99, seekBar.getProgress()));
                progressPercentText.setText(lastSpeakState.get() + "%");
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void setScreenBrightness(int value) {
        // Writing system settings requires the WRITE_SETTINGS permission.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        int tmpInt = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only a read-back value from 1 to 255 is applied to the window, scaled to 0..1. For
        // example, 128 becomes about 0.502. The default of -1 leaves the window unchanged.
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
            // A value of -1 means no position was chosen, so no jump happens.
            if (lastSpeakState.get() == -1) {
                return;
            }
            ReadRecord readRecord = getRecordByProgress(lastSpeakState.get(), readerView.getHelper());
            if (readRecord != null) {
                try {
                    // Order matters: jump first, then load the page at the new position. After
                    // that, speech and the title follow the new page.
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

        } else if (_seekBar == this.portraitSeekBar || _seekBar == this.landscapeSeekBar) {
            AnalyticsUtil.onEvent("Read_Schedule_Click", "拖动");
            int speed = _seekBar.getProgress();
            // The speed is saved even when no TTS session is running, and it is applied only to a
            // live helper.
            UserUtil.saveTtsSpeed(speed);
            if (ttsHelper != null) {
                ttsHelper.setSpeed(speed);
                refreshTtsPage();
            }
        } else if (_seekBar == this.brightnessSeekBar || _seekBar == this.fontSizeSeekBar) {
            // The mask alpha is stored only when the drag ends, not on every move.
            UserUtil.saveMaskAlpha(popupMaskView.getAlpha());
        }

    }

    // Maps a percentage of the whole text to an item index and a character offset within that item.
    public static ReadRecord getRecordByProgress(float progress, ReaderHelper readerHelper) {
        // Progress is capped at 100 but has no lower bound.
        if (progress > 100) {
            progress = 100;
        }
        ReadRecord readerRecord = null;
        if (readerHelper != null) {
            final ArrayList<PageItem> pageItems = readerHelper.getChapterItems();
            readerRecord = readerHelper.getReadRecord();
            // When the helper has no record yet, a new one starts at page 0 for this book. Its
            // chapter index and offset are only set if there is text to measure.
            if (readerRecord == null) {
                readerRecord = new ReadRecord();
                readerRecord.setPageIndex(0);
                readerRecord.setBookId(readerHelper.getBook().getBookID());
            }
            // With no items the record comes back without a new chapter index or offset.
            if (pageItems != null && pageItems.size() != 0) {
                int chapterLength = 0;
                for (PageItem item : pageItems) {
                    chapterLength += item.getText().length();
                }
                // Worked example: item lengths 300, 500 and 200 give 1000 characters, so 50
                // percent is a target of 500. After the first item the running total is 300, which
                // is below 500. After the second item it is 800, so the record gets item index 1
                // and offset 500 - (800 - 500) = 200. The float product is truncated toward zero.
                chapterLength = (int) ((progress / 100) * chapterLength);
                int totalLen = 0;
                int i = 0;
                for (PageItem item : pageItems) {
                    totalLen += item.getText().length();
                    // Using >= means progress 0 always lands on item 0 at offset 0. An exact
                    // boundary lands at the end of the earlier item rather than the start of the
                    // next one.
                    if (totalLen >= chapterLength) {
                        readerRecord.setChapterIndex(i);
                        readerRecord.setCharOffset(item.getText().length() - (totalLen - chapterLength));
                        break;
                    }
                    i++;
                }
            }
        }

        return readerRecord;


    }


    @Override
    public void onPageLoaded() {
        try {
            // If the direct call throws, the same two steps are posted to the UI thread. If the
            // title update had already run, it runs again.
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
            // This block is always posted, whether or not the direct path succeeded.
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
                    // Read time is counted on every page load, and then the idle timer and
                    // comments are refreshed.
                    saveReadTime();
                    scheduleIdleMessage();
                    loadChapterComments2(false);
                }
            });
        }
    }

    private void saveReadTime() {
        updateReadTime(0);
    }

    // Adds the seconds read since the last call (at most 120 per call) and stores them
    // once 120 seconds are collected, or on every call when totalPark is 1.
    private void updateReadTime(int totalPark) {
        // The lock makes sure two callers cannot both count the same interval before the start
        // time is updated.
        synchronized (lastOpenTime) {

            long lastTime = this.lastOpenTime.get();
            // A zero or negative start time means nothing is counted and the start time is not
            // moved forward.
            if (lastTime > 0) {
                long now = System.currentTimeMillis();
                // abs() keeps a clock that moved backwards from subtracting time. Example: 45
                // seconds since the last call adds 45, while 300 seconds adds only 120.
                long seconds = Math.abs(now - lastTime);
                speakProgress += Math.min((int) (seconds / 1000), 120);
                this.lastTime.addAndGet(Math.min(seconds, 120));
                String now2 = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                boolean needSave = speakProgress >= 120;
                // totalPark == 1 forces a save of whatever was collected, even 0 seconds, because
                // speakProgress is never negative here.
                if (totalPark == 1) {
                    needSave = speakProgress >= 0;
                }
                if (needSave) {
                    ReadLog.saveReadLog2(new ReadTimeItem(book.getBookID(), speakProgress, now2), true);
                    // The counter resets only after a save, so any time under 120 seconds carries
                    // over to the next call.
                    speakProgress = 0;
                }
                this.lastOpenTime.set(now);
            }
        }
    }

    @Override
    public void onLoadFinished(long chapterIndex) {
        LogUtil.i(tag, "onLoadFinished(" + chapterIndex + ")");
        // -1 sends the loaded message after a one-second delay and 2 sends it at once. Any other
        // index is ignored. Both only apply while the chapter panel is visible.
        if (chapterIndex == -1) {
            if (chapterPanel.getVisibility() == View.VISIBLE) {
                sendEmptyMessageDelayed(SettingService.MSG_CHAPTER_LOADED, 1000);
            }
        } else if (chapterIndex == 2) {
            if (chapterPanel.getVisibility() == View.VISIBLE) {
                sendEmptyMessage(SettingService.MSG_CHAPTER_LOADED);
            }
        }
    }

    @Override
    public void onTurnPage(boolean isNext) {
        simulatePageTurn(isNext);
    }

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
            // The same rule as after a page load applies: read time and comments are always
            // refreshed on the UI thread.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    saveReadTime();
                    loadChapterComments2(false);
                }
            });
        }
    }

}
