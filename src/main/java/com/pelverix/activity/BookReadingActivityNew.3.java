package com.pelverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontTheme;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.VipInfo;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.MarketInitializer;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AppCleanupUtil;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Reading screen. It acts as its own reader, chapter-provider and legacy-reader callback, so the
 * reader view and the loading tasks call back into this activity.
 */
public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener , ReaderCallback, ChapterProvider, LegacyReaderCallback
{



    public static final Location location = new Location(BookReadingActivityNew.class.getName());

    static final int REQUEST_CODE = 34;

    /**
     * The static fields below outlive the activity and are shared by every instance.
     */
    private static volatile ReaderStyle readerStyle = null;

    /**
     * cacheChapterList overwrites this only for the book in lastBookId, or when it is empty.
     */
    private static List<ChapterInfo> chapterList = null;

    /**
     * Updated only in applyReaderHelper, once a helper has loaded a book.
     */
    private static String lastBookId = "";

    TextView chapterTitleText;
    SeekBar progressSeekBar;
    SeekBar nightProgressSeekBar;
    View bottomMenuView;
    View settingPanel;
    ImageView playPauseImage;
    View ttsPanel;
    View topMenuView;
    private volatile SimpleReaderView readerView;
    View chapterPanel;
    ProgressBar loadingBar;
    ProgressBar chapterBar;
    ImageView backImage;
    ImageView guideImage;
    SelectionView selectionView;
    ViewGroup menuContainer;
    ViewGroup bottomContainer;
    TextView pageText;
    SeekBar brightnessSeekBar;
    SeekBar fontSizeSeekBar;
    GridView chapterGrid;
    TextView modeText;
    ViewGroup bottomContainer2;
    TextView titleText2;
    private volatile Book book = null;
    /**
     * 0 until the EPUB shelf index has been saved by this instance, then 1, so the save happens
     * once per activity.
     */
    private volatile int bookShelfSynced = 0;

    private AtomicBoolean ttsActive;

    /**
     * Guards openBookWithRecord against overlapping opens. It is cleared in the task's onFinally,
     * so a failed open still releases it.
     */
    private boolean loadingInProgress = false;

    private int awardUserTotal;

    private MyTouchListener touchListener;

    private final AtomicLong lastOpenTime;

    private volatile TTSHelper ttsHelper;

    ScheduledExecutorService scheduledExecutor;

    String currentContent;

    private class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only battery-change broadcasts update the view. Any other action is ignored.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            {
                int level = intent.getExtras().getInt("level"); // 获得当前电量
                batteryView.setPower(level);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch returns before resetBuyRequestState below. Every other result reaches that
        // call.
        if (requestCode == 41394 && resultCode == RESULT_OK)
        {// 返回VIP开通界面
            try
            {
                // Type "3" when the last purchase was zenben_buy or the book must be bought whole,
                // otherwise "2". Toast or submit failures are swallowed so loadVip2 still runs.
                String vipType = (lastBuyType == LastBuyType.zenben_buy || (book != null && book.isNeedBuyAll())) ? "3" : "2";
                ToastUtil.show(this, "VIP开通成功！");
                SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), vipType));
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            loadVip2();
            return;
        }else if (requestCode == 114 && data != null)
        {
            ReglexUtil.SearchResult searchResult = (ReglexUtil.SearchResult) data
                    .getSerializableExtra("search_result");
            // A missing search result returns early and skips resetBuyRequestState.
            if (searchResult == null)
            {
                return;
            }

            // Reopens the book at the hit's page. The loading panel is shown in onPreExecute and
            // hidden in onFinally, so it clears on success and on failure.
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
                    // Default handling runs only when processException reports the error as not
                    // handled.
                    if (!processException(e, 1))
                    {
                        super.onException(e);
                    }
                }
            }.execute();
        }
        resetBuyRequestState();

        if (requestCode == 112)
        {
            // Only a visible bar is applied, with a floor of 5: progress 0 applies 5, progress 40
            // applies 40.
            if (brightnessSeekBar != null && brightnessSeekBar.getVisibility() == View.VISIBLE)
            {
                applyBrightness(Math.max(brightnessSeekBar.getProgress(), 5));
            }

            if (fontSizeSeekBar != null && fontSizeSeekBar.getVisibility() == View.VISIBLE)
            {
                applyBrightness(Math.max(fontSizeSeekBar.getProgress(), 5));
            }

        }
        else if (requestCode == 12)
        {
            if (resultCode == RESULT_OK)
            {
                // The target chapter falls back to 0 when the extra is absent.
                int chapterIndex = data.getIntExtra("start_chapter_id_index", 0);
                PageInfo curPageInfo;
                ReadRecord rd;
                // Stays -1 when no page record exists. The record then carries only book id and
                // chapter.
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
                    // Same chapter: nothing reopens. Backward jump (current 5, target 3) marks
                    // fromStart. Forward jump (current 5, target 8) pins page and offset to 0.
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
                // Not OK: with no helper nothing is loaded, so the screen closes.
                if (readerView != null && readerView.getHelper() != null)
                {
                    if (book != null && book.isNeedBuyAll())
                    {
                        try
                        {
                            ReadRecord readRecord = readerView.getCurrentReaderRecord();
                            // index + 1 <= size - 1 keeps the next-chapter lookup in range. At
                            // index 9 of 10 chapters the check fails and the screen stays open. A
                            // null online info throws, is caught below, and also leaves it open.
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
                if (requestCode == 10)
                {
                    if ("ACTION_BOOK_DIR".equals(data.getAction()))
                    {
                        // A missing extra yields -1, which shows the error toast instead of
                        // opening.
                        int selectedIndex = data.getIntExtra("index", -1);
                        if (selectedIndex >= 0)
                        {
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
                        PageInfoPositionRecord infoPositionRecord = (PageInfoPositionRecord) data.getSerializableExtra("data");
                        if (infoPositionRecord != null)
                        {
                            // The current record is reused so its other fields are kept. A fresh
                            // one carries only the book id.
                            ReadRecord rr = readerView.getCurrentReaderRecord();
                            if (rr == null)
                            {
                                rr = new ReadRecord();
                                rr.setBookId(book.getBookID());
                            }

                            rr.setChapterIndex(infoPositionRecord.getChapterIndex());

                            // The note's showable start index becomes the page index, and its
                            // offset within it becomes the page offset.
                            rr.setPageIndex(infoPositionRecord.getPageStartShowableIndex());

                            rr.setPageOffset(infoPositionRecord.getPageStartIndexOfShowable());

                            openBookWithRecord(rr, false);

                        }
                    }
                }
                else if(requestCode == 11){
                    PageInfoPositionRecord record = (PageInfoPositionRecord) data.getSerializableExtra("data");
                    // The position is handed over through ReaderHelper's static setter before the
                    // reload, not through a ReadRecord.
                    ReaderHelper.setJumpPosition(record);
                    loadCurrentPage(false);
                }
                else if (requestCode == 110)
                {
                    // canWrite and canDrawOverlays exist only from API 23. Below that, these
                    // results do nothing.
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
     * Opens a chapter at page 0, offset 0. A negative index, an index past the cached list, or a
     * null or empty chapterList does nothing. Non-online books open directly.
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
            if (chapterList != null && chapterList.size() != 0)
            {
                if (chapterIndex < chapterList.size())
                {
                    if (book.getBookType() == Book.BookType.ONLINE)
                    {
                        // Free books open directly. VIP books open directly while the user's VIP
                        // free time is above 0. Otherwise the chapter's price decides.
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
                                // Only chapters costing coins are checked. A price of 0 or missing
                                // online info opens directly.
                                if (info != null && info.getCoin() > 0)
                                {
                                    // A cached chapter never routes to purchase.
                                    if (isChapterCached(info))
                                    {
                                        isBuy = false;
                                    }
                                    else
                                    {
                                        int currentReadingChapterPrice = R2aActivity.calculateSingleChapterPrice(info,
                                                info.getCoin(), book);
                                        // Any status other than STATUS_ALLOW sends the user to the
                                        // purchase screen instead of opening.
                                        isBuy = ChapterStatusCodes.checkPurchase(info, book, (float) currentReadingChapterPrice) != ChapterStatusCodes.STATUS_ALLOW;
                                    }
                                }

                            }

                            if (isBuy)
                            {
                                newIntent(this, info, 1, true, BookReadingActivityNew.class.getName());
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
     * A call made while a load is running is dropped, not queued.
     */
    private void openBookWithRecord(final ReadRecord readRecord, final boolean forceOpenAd)
    {
        if (!loadingInProgress)
        {
            loadingInProgress = true;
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
                // Book and award total are taken only from a still-valid task. The record and
                // helper below are applied either way.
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
                // A record at page 0, offset 0 resets both progress bars to 0.
                if (record != null && record.getPageIndex() == 0 && record.getPageOffset() == 0)
                {
                    progressSeekBar.setProgress(0);
                    nightProgressSeekBar.setProgress(0);
                }

                applyReaderHelper(helper);

                // Speech restarts after the new helper is applied, so it follows the newly loaded
                // page.
                if (ttsActive.get())
                {
                    // 重启动
                    restartSpeech();
                }

                // EPUB only. The shelf index extra defaults to -1 when the launcher sent none.
                if (bookShelfSynced == 0 && BookReadingActivityNew.this.book != null
                        && BookReadingActivityNew.this.book.getBookType() == Book.BookType.EPUB)
                {
                    int historySaveIndex = getIntent().getIntExtra("book_index", -1);
                    BookShelfFragment.saveBookIndex(BookReadingActivityNew.this.book.getBookID(), BookReadingActivityNew.this, historySaveIndex);
                    bookShelfSynced = 1;
                }
                lastOpenTime.set(System.currentTimeMillis());
            }

                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    // Online books that fail with no connectivity or one of these network
                    // exceptions get the fixed network dialog. Either dialog closes the screen
                    // when dismissed.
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
                        // Other errors show a dialog only when processException leaves them
                        // unhandled.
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
                    // Cleared first, so the open guard is released even if a later step throws.
                    loadingInProgress = false;
                    if (isTaskValid())
                    {
                        checkOnlineBookStatus(BookReadingActivityNew.this.book);
                    }

                    // An empty task chapter list is filled from the static cache first, then from
                    // the helper.
                    if (chapterInfos == null || chapterInfos.size() == 0)
                    {
                        if (chapterList != null && chapterList.size() > 0)
                        {
                            setChapterList(chapterList);
                        }
                        else if (getHelper() != null && getHelper().getChapterInfos() != null)
                        {
                            setChapterList(getHelper().getChapterInfos());
                        }
                    }
                    if (isTaskValid())
                    {
                        // When a reload must wait, the loading panel stays up and event 30 is
                        // posted after 50000 ms (50 s). An invalid task always hides the panel.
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
                    setupThemeGrid();
                    loadChapterComments2(true);
                }
            }.execute();
        }
    }

    /**
     * Ignores a null or empty list and an empty book id. A matching id (case-insensitive)
     * overwrites the cache. A different book only fills an empty cache, so a loaded book's list is
     * not replaced by another's.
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
     * Showing picks the bar by theme. Hiding only hides the chapter panel and leaves both bars as
     * they are. Visibility is compared first so unchanged views are not set again.
     */
    private void setLoadingState(boolean loading, String from)
    {
        if (loading)
        {
            if (isNightTheme())
            {
                if (loadingBar.getVisibility() != View.GONE)
                {
                    loadingBar.setVisibility(View.GONE);
                }

                if (chapterBar.getVisibility() != View.VISIBLE)
                {
                    chapterBar.setVisibility(View.VISIBLE);
                }

                // Night mode uses a dark fill at alpha 0x80, about half opaque.
                chapterPanel.setBackgroundColor(0x800F0F0F);
            }
            else
            {
                if (loadingBar.getVisibility() != View.VISIBLE)
                {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                if (chapterBar.getVisibility() != View.GONE)
                {
                    chapterBar.setVisibility(View.GONE);
                }
                try
                {
                    // Falls back to theme "1" without a reader style. A failed theme lookup leaves
                    // the previous background.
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
     * A null helper changes nothing. Style and chapter list are set before the view gets the
     * helper. lastBookId follows the book so later cacheChapterList calls match it.
     */
    private void applyReaderHelper(ReaderHelper helper)
    {
        if (helper != null)
        {
            setReaderStyle(helper.getReaderStyle());
            chapterList = helper.getChapterInfos();
            setChapterList(chapterList);
            if (book != null)
            {
                lastBookId = book.getBookID();
            }
            readerView.setHelper(helper);
            // Loading and speaking share one try. A load failure skips speech, but the title and
            // touch listener are still set.
            try {
                readerView.loadCurPageInfoByFirst();
                speakCurrentPage();
            }catch (Exception e) {
                e.printStackTrace();
            }
            updateChapterTitle();
            // The touch listener is attached only once, when the view has none.
            if(readerView != null && readerView.getMyTouchListener() == null){
                readerView.setMyTouchListener(touchListener);
            }
        }
    }

    /**
     * ttsHelper must be set before this is called. The tint follows the global night mode flag,
     * not this panel's theme.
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

}
