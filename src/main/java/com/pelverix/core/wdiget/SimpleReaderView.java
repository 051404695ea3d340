/*
 * Shows and drives one page of a text reader held in a ReaderHelper. The helper owns the layout
 * and the read position; this view keeps only the page it last got back (curPage) and draws it
 * with the read-aloud, selection and saved-record marks. Page turns from taps, swipes or
 * read-aloud ask the helper for the next or previous page. When the helper has none, they move it
 * to the neighbouring chapter, fetching an online chapter that is not yet loaded on a worker
 * thread and finishing on the main thread. A long press selects a saved record or a sentence, the
 * two handles stretch it, and the SelectionView's chosen action goes to the text listener with a
 * note record built from the range. Nothing is drawn until a helper is set and
 * loadCurPageInfoByFirst or loadCurPageInfo has produced a page.
 */
package com.pelverix.core.wdiget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.LogUtil;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.PagePosition;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.model.MyTouchListener;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.List;

/**
 * The text reader's page: draws the current page of the {@link ReaderHelper} (running head, chapter
 * title, lines, notes and highlights, the sentence being read aloud, the selection), turns pages on
 * taps (left third back, right third on, centre: menu) and swipes, loads the next chapter when a turn
 * leaves the current one, and lets the user select text by a long press (actions in the SelectionView).
 */
public class SimpleReaderView extends View {

    private static final String TAG = "SimpleReaderView";

    /**
     * Main-thread handler: it runs the delayed long-press check and brings worker-thread chapter
     * loads back to the UI thread, where curPage, the callbacks and invalidate are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A separate paint for bands and underlines, so marking a range does not disturb the text size
     * and typeface set on the text paint for each line.
     */
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Methods copy helper into a local before use, so one call keeps working on a single helper
     * even if setHelper, changeToNewBook or destory replaces it meanwhile.
     */
    private volatile ReaderHelper helper;
    private volatile PageInfo curPage;
    /**
     * True while a worker thread loads a chapter. While it is set, turnPage refuses to turn and
     * loadChapterAsync refuses a second load; the posted result clears it.
     */
    private volatile boolean loadingChapter;

    private ReaderCallback callback;
    private ChapterProvider chapterProvider;
    private LegacyReaderCallback textListener;
    private MyTouchListener myTouchListener;

    private ImageView startHandle;
    private ImageView endHandle;
    private SelectionView selectionView;

    /** The sentence being read aloud. */
    private PageInfoPositionRecord speakingRecord;

    /** The selection: (item, offset) from start to end, end excluded. */
    private int selItemStart = -1;
    /**
     * A selItemStart of -1 means there is no selection. isSelecting, onDraw, onTouchEvent, the
     * handles and the action bar all test it, and resetSelectView sets it back.
     */
    private int selStart;
    private int selItemEnd;
    private int selEnd;
    /**
     * The saved note or line the selection came from. While it is non-null, the actions reuse that
     * record and the delete action is offered; dragging a handle sets it back to null.
     */
    private PageInfoPositionRecord selRecord;

    private float downX;
    private float downY;
    /**
     * longPressed keeps the ACTION_UP after a long press from turning the page or clearing the new
     * selection. moved marks a drag beyond 20 px, which cancels the long press and rules out a
     * tap.
     */
    private boolean longPressed;
    private boolean moved;
    /**
     * Posted 500 ms after a touch down when nothing is selected; if it fires before the finger
     * moves or lifts, it selects at the down point.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            selectAt(downX, downY);
        }
    };

    public SimpleReaderView(Context context) {
        super(context);
    }

    public SimpleReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ------------------------------------------------------------------ wiring

    public void setSelectView(ImageView start, ImageView end, SelectionView selection) {
        this.startHandle = start;
        this.endHandle = end;
        this.selectionView = selection;
        // The handles stay hidden until updateSelectionUi places them; each handle gets a
        // HandleTouch that drags its own end of the selection.
        if (start != null) {
            start.setVisibility(GONE);
            start.setOnTouchListener(new HandleTouch(true));
        }
        if (end != null) {
            end.setVisibility(GONE);
            end.setOnTouchListener(new HandleTouch(false));
        }
        if (selection != null) {
            selection.setOnActionListener(new SelectionView.OnActionListener() {
                @Override
                public void onAction(int action) {
                    onSelectionAction(action);
                }
            });
        }
    }

    public void setOnTextSelectedListener(LegacyReaderCallback listener) {
        this.textListener = listener;
    }

    public void setUserActionListener(ReaderCallback callback, ChapterProvider provider) {
        this.callback = callback;
        this.chapterProvider = provider;
    }

    public MyTouchListener getMyTouchListener() {
        return myTouchListener;
    }

    public void setMyTouchListener(MyTouchListener listener) {
        this.myTouchListener = listener;
    }

    public ReaderHelper getHelper() {
        return helper;
    }

    public void setHelper(ReaderHelper helper) {
        this.helper = helper;
        // Nothing is drawn until a load method gets a page from the new helper.
        this.curPage = null;
        resetSelectView();
    }

    /** Another book is coming: the page of the old one is dropped. */
    public void changeToNewBook() {
        this.helper = null;
        this.curPage = null;
        resetSelectView();
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        // Cancels a pending long press so it cannot select text while the screen is paused.
        handler.removeCallbacks(longPress);
    }

    public void destory() {
        // Drops every posted runnable, including pending chapter-load results. A worker that
        // finishes later still posts, but its runnable returns early because helper is then null.
        handler.removeCallbacksAndMessages(null);
        helper = null;
        curPage = null;
        callback = null;
        textListener = null;
    }

    // ------------------------------------------------------------------ pages

    public PageInfo getCurPageInfo() {
        return curPage;
    }

    /**
     * Returns the same page as getCurPageInfo; the view keeps only one page.
     */
    public PageInfo getDisplayPageInfo() {
        return curPage;
    }

    /** The helper's read record (it follows the page shown). */
    public ReadRecord getCurrentReaderRecord() {
        ReaderHelper h = helper;
        return h == null ? null : h.getReadRecord();
    }

    private int pageWidth() {
        int w = getWidth();
        // Before the first layout the width is 0, so the screen width is used to lay out a page
        // early.
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }

    private int pageHeight() {
        int h = getHeight();
        return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows the page of the helper's read record (after opening a book or a jump). */
    public void loadCurPageInfoByFirst() throws Exception {
        // -1 asks showRecordPage to report onLoadFinished(-1) when the chapter can be shown at
        // once.
        showRecordPage(-1);
    }

    /** Lays the current place out again (after a style change or a new note) and shows it. */
    public void loadCurPageInfo(boolean restart) throws Exception {
        // With restart true the load is reported like a first open; with false the page is redrawn
        // without onLoadFinished.
        showRecordPage(restart ? -1 : 0);
    }

    /**
     * loadedCode only matters on the immediate path, where -1 triggers onLoadFinished(-1). The
     * background path always reports onChapterLoaded and then onLoadFinished(2).
     */
    private void showRecordPage(final long loadedCode) throws Exception {
        final ReaderHelper h = helper;
        if (h == null) {
            return;
        }
        int chapter = h.getReadRecord().getChapterIndex();
        // A chapter that is already laid out, or that needs no background fetch, is shown at once.
        // Otherwise the old curPage stays on screen until the worker finishes.
        if (h.isChapterLoaded(chapter) || !needsBackground(h, chapter)) {
            curPage = h.showRecord(pageWidth(), pageHeight());
            invalidate();
            if (callback != null && loadedCode == -1) {
                callback.onLoadFinished(-1);
            }
            return;
        }
        // If another load is already running, loadChapterAsync returns at once and this request is
        // not queued.
        loadChapterAsync(h, chapter, new Runnable() {
            @Override
            public void run() {
                try {
                    curPage = h.showRecord(pageWidth(), pageHeight());
                    invalidate();
                    if (callback != null) {
                        callback.onChapterLoaded();
                        callback.onLoadFinished(2);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
            }
        });
    }

    /** Online chapters that are not on disk are fetched off the main thread. */
    private boolean needsBackground(ReaderHelper h, int chapter) {
        try {
            // An index outside the chapter list makes this call throw; the catch then answers
            // false, so such a chapter takes the immediate path.
            h.getChapterInfos().get(chapter);
            // Only online books fetch in the background; other book types go straight to
            // showRecord or moveToChapter on the calling thread.
            return h.getBook().getBookType() == com.pelverix.model.Book.BookType.ONLINE;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadChapterAsync(final ReaderHelper h, final int chapter, final Runnable then) {
        if (loadingChapter) {
            return;
        }
        loadingChapter = true;
        // Starts a new thread for each load, named after the chapter index.
        new Thread("chapter-" + chapter) {
            @Override
            public void run() {
                Exception error = null;
                try {
                    h.loadChapter(chapter);
                } catch (Exception e) {
                    error = e;
                }
                // The error is copied into a final local so the posted runnable can read it.
                final Exception err = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the helper check, so a load that finishes for a replaced
                        // helper still unblocks page turns.
                        loadingChapter = false;
                        // If the helper was replaced during the load, the result belongs to the
                        // old book and is dropped without running the continuation.
                        if (h != helper) {
                            return;
                        }
                        if (err != null) {
                            reportError(err);
                        } else {
                            then.run();
                        }
                    }
                });
            }
        }.start();
    }

    private void reportError(Exception e) {
        LogUtil.e(TAG, "chapter load failed", e);
        Context ctx = getContext();
        // The activity can take the exception itself by returning true; otherwise a short toast
        // shows the exception's message.
        if (ctx instanceof BaseActivity && ((BaseActivity) ctx).processException(e)) {
            return;
        }
        Toast.makeText(ctx, "章节加载失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /** Turns one page on (or back); crosses into the next (previous) chapter, loading it when needed. */
    public boolean turnPage(final boolean next) {
        // Returns true when a turn was made or started (the page may still be loading). Returns
        // false when there is no helper, a load is in flight, or the turn would go past the book's
        // first or last page.
        final ReaderHelper h = helper;
        if (h == null || loadingChapter) {
            return false;
        }
        // Clears any selection and the read-aloud mark, since their positions belong to the page
        // that is leaving.
        resetSelectView();
        // The helper returns null when the turn would leave the current chapter.
        PageInfo page = next ? h.nextPage() : h.prevPage();
        if (page != null) {
            showPage(page, false, next);
            return true;
        }
        // For example, turning on from the last page of chapter 4 asks for chapter 5, while
        // turning back from chapter 0 gives -1 and the first-page toast.
        final int chapter = h.getReadRecord().getChapterIndex() + (next ? 1 : -1);
        if (chapter < 0) {
            Toast.makeText(getContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (chapter >= h.getChapterSize()) {
            Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
            return false;
        }
        Runnable move = new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is true only on backward turns; read-aloud passes false when it
                    // enters the next chapter.
                    showPage(h.moveToChapter(chapter, !next, pageWidth(), pageHeight()), true, next);
                } catch (Exception e) {
                    reportError(e);
                }
            }
        };
        if (h.isChapterLoaded(chapter) || !needsBackground(h, chapter)) {
            // Runs synchronously here. Through loadChapterAsync it runs on the main thread once
            // the chapter has loaded, and it does not run if the load fails or the helper changed.
            move.run();
        } else {
            loadChapterAsync(h, chapter, move);
        }
        return true;
    }

    private void showPage(PageInfo page, boolean newChapter, boolean next) {
        // newChapter makes the callback hear onChapterLoaded before onPageLoaded.
        curPage = page;
        invalidate();
        animateTurn(next);
        if (callback != null) {
            if (newChapter) {
                callback.onChapterLoaded();
            }
            callback.onPageLoaded();
        }
    }

    /**
     * Brings the new page in with the style's page-turn effect: 3D swings it in, 左右平移 and 左右滑动
     * move it in from the side, 无动画 (10) shows it at once.
     */
    private void animateTurn(boolean next) {
        // Effect 2 swings the page in about its vertical axis from ±90°. Every other effect except
        // 10 slides it in from one page width away: next pages come from the right (positive
        // values), previous pages from the left.
        int effect = helper.getReaderStyle().getFlipEffect();
        if (effect == 10) {
            return;
        }
        if (effect == 2) {
            setRotationY(next ? 90 : -90);
        } else {
            setTranslationX(next ? pageWidth() : -pageWidth());
        }
        // One animator brings both rotation and translation back to 0 over 300 ms, so it also
        // resets whichever of the two was not changed.
        animate().rotationY(0).translationX(0).setDuration(300).start();
    }

    /**
     * The next page for reading aloud (no touch involved); null at the end of the book or while the
     * next chapter is still loading (it is shown when loaded).
     */
    public PageInfo loadNextPageInfoByTTSHelper(boolean visible) {
        final ReaderHelper h = helper;
        if (h == null) {
            return null;
        }
        // Unlike turnPage, this path does not reset the selection, animate, or call the page
        // callbacks, so the read-aloud mark stays in place.
        PageInfo page = h.nextPage();
        if (page != null) {
            curPage = page;
            invalidate();
            return page;
        }
        int chapter = h.getReadRecord().getChapterIndex() + 1;
        if (chapter >= h.getChapterSize()) {
            return null;
        }
        if (h.isChapterLoaded(chapter) || !needsBackground(h, chapter)) {
            try {
                curPage = h.moveToChapter(chapter, false, pageWidth(), pageHeight());
                invalidate();
                return curPage;
            } catch (Exception e) {
                reportError(e);
                return null;
            }
        }
        // A chapter that must be fetched goes through turnPage, which shows its page with
        // animation and callbacks once loaded; the caller gets null meanwhile.
        turnPage(true);
        return null;
    }

    /** A new style: lay the pages out again at the same place. */
    public void updateReaderStyle(ReaderStyle style, boolean redraw) {
        ReaderHelper h = helper;
        if (h == null) {
            return;
        }
        // The helper lays the pages out again. With redraw, the page at the same read record is
        // shown; without it, the old page stays until the next load.
        h.applyStyle(style);
        if (redraw) {
            try {
                loadCurPageInfo(false);
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    /** Draws the page marking the sentence being read aloud. */
    public void reDraw(PageInfoPositionRecord record) {
        this.speakingRecord = record;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lays the page out again only when a page is already shown and the new size is non-zero.
        if (helper != null && curPage != null && w > 0 && h > 0) {
            try {
                curPage = helper.showRecord(w, h);
            } catch (Exception e) {
                LogUtil.e(TAG, "relayout failed", e);
            }
        }
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        ReaderHelper h = helper;
        ReaderStyle style = h != null ? h.getReaderStyle() : null;
        // The background is painted before the empty check, so with no page the view shows only
        // the background.
        canvas.drawColor(ThemeManager.getBackgroundColor(style));
        PageInfo page = curPage;
        if (h == null || page == null) {
            return;
        }
        int textColor = ThemeManager.getTextColor(style);
        // Saved notes and lines for this book and chapter, fetched once per frame and tested
        // against every line.
        List<PageInfoPositionRecord> marks = ReaderHelper.getRecords(h.getBook().getBookID(), page.getChapterIndex());
        for (PageInfo.Line line : page.getLines()) {
            paint.setTextSize(line.getTextSize());
            paint.setTypeface(style.getTypeface());
            paint.setFakeBoldText(line.getType() == PageItem.TYPE_CHAPTER_TITLE);
            if (line.getType() == PageItem.TYPE_HEADER) {
                // The running head uses the text colour's RGB with alpha 0x99, for example
                // 0xFF333333 becomes 0x99333333; it never gets marks.
                paint.setColor((textColor & 0x00FFFFFF) | 0x99000000);
                canvas.drawText(line.getText(), line.getX(), line.getBaseline(), paint);
                continue;
            }
            // The order matters: the read-aloud band, then the selection band, then the record
            // underlines, and the text last so it sits on top of the bands.
            drawRange(canvas, line, speakingRecord, 0x5533AAFF, false);
            drawRange(canvas, line, selItemStart >= 0 ? selectionRecord() : null, 0x663399FF, false);
            for (PageInfoPositionRecord r : marks) {
                // Records with action type 2 get one colour and all others another, both drawn as
                // underlines.
                drawRange(canvas, line, r, r.getActionType() == 2 ? 0xFFE8A13A : 0xFF3A8EE8, true);
            }
            paint.setColor(textColor);
            canvas.drawText(line.getText(), line.getX(), line.getBaseline(), paint);
        }
    }

    /** Marks the part of the line inside the record's range: a band, or a line under the text. */
    private void drawRange(Canvas canvas, PageInfo.Line line, PageInfoPositionRecord r, int color, boolean underline) {
        // Marks from another chapter never show. curPage is read again here, which relies on
        // onDraw having checked that it is non-null.
        if (r == null || r.getChapterIndex() != curPage.getChapterIndex()) {
            return;
        }
        int item = line.getShowableIndex();
        // startIn and endIn give the record's range within this item; intersecting that with the
        // line's own [start, end) gives the characters to mark.
        int from = Math.max(line.getStart(), startIn(r, item));
        int to = Math.min(line.getEnd(), endIn(r, item));
        if (from >= to) {
            return;
        }
        // Positions come from measuring the line's text up to the offset, using the text size
        // onDraw set for this line.
        float x1 = line.getX() + paint.measureText(line.getText(), 0, from - line.getStart());
        float x2 = line.getX() + paint.measureText(line.getText(), 0, to - line.getStart());
        markPaint.setColor(color);
        if (underline) {
            markPaint.setStrokeWidth(3);
            canvas.drawLine(x1, line.getBottom() + 2, x2, line.getBottom() + 2, markPaint);
        } else {
            canvas.drawRect(x1, line.getTop(), x2, line.getBottom(), markPaint);
        }
    }

    /**
     * For a record spanning items 2 to 4, item 2 starts at the record's start offset and items 3
     * and 4 start at 0. An item outside the span gets MAX_VALUE, so from >= to and nothing is
     * drawn.
     */
    private static int startIn(PageInfoPositionRecord r, int item) {
        if (item < r.getStartShowableIndex() || item > r.getEndShowableIndex()) {
            return Integer.MAX_VALUE;
        }
        return item == r.getStartShowableIndex() ? r.getStartIndexOfShowable() : 0;
    }

    /**
     * Mirrors startIn: the last item ends at the record's end offset (excluded), earlier items run
     * to MAX_VALUE, and items outside the span get -1.
     */
    private static int endIn(PageInfoPositionRecord r, int item) {
        if (item < r.getStartShowableIndex() || item > r.getEndShowableIndex()) {
            return -1;
        }
        return item == r.getEndShowableIndex() ? r.getEndIndexOfShowable() : Integer.MAX_VALUE;
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the touch listener consumes an event, this view does not see it at all.
        if (myTouchListener != null && myTouchListener.onMyTouch(event)) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                longPressed = false;
                if (selItemStart < 0) {
                    // A long press is armed only when nothing is selected; with a selection, a tap
                    // just clears it.
                    handler.postDelayed(longPress, 500);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > 20 || Math.abs(y - downY) > 20) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                // Lifting the finger after a long press keeps the selection the long press made.
                if (longPressed) {
                    return true;
                }
                if (selItemStart >= 0) {
                    resetSelectView();
                    return true;
                }
                float dx = x - downX;
                // A swipe must move more than 40 px horizontally and more horizontally than
                // vertically. For example, dx = -60 with dy = 15 is a left swipe and turns on.
                if (moved && Math.abs(dx) > 40 && Math.abs(dx) > Math.abs(y - downY)) {
                    turnPage(dx < 0);
                    return true;
                }
                // Other drags, whether mostly vertical or too short, do nothing.
                if (moved) {
                    return true;
                }
                int w = pageWidth();
                int hgt = pageHeight();
                // The centre box is the middle third of the width and the middle half of the
                // height. On 1080×1920 that is x in (360, 720) and y in (480, 1440).
                if (x > w / 3f && x < w * 2f / 3f && y > hgt / 4f && y < hgt * 3f / 4f) {
                    if (callback != null) {
                        callback.onToggleMenu();
                    }
                } else {
                    // Outside the centre box, the right third turns on and the left third turns
                    // back. In the middle column, the bottom quarter turns on and the top quarter
                    // turns back.
                    turnPage(x >= w * 2f / 3f || (x > w / 3f && y >= hgt * 3f / 4f));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                return true;
            default:
                return true;
        }
    }

    // ------------------------------------------------------------------ selection

    /** (item, offset) of the character under a point of the page, or null. */
    private int[] charAt(float x, float y) {
        PageInfo page = curPage;
        if (page == null) {
            return null;
        }
        for (PageInfo.Line line : page.getLines()) {
            // A line is hit when y lies between its top and its bottom plus 4 px; header lines are
            // skipped, and the first matching line wins.
            if (line.getType() == PageItem.TYPE_HEADER || y < line.getTop() || y > line.getBottom() + 4) {
                continue;
            }
            paint.setTextSize(line.getTextSize());
            String t = line.getText();
            int i = 0;
            float cx = line.getX();
            // Walks along the characters while the next one ends before x, stopping at the line's
            // last character. A point past the line's end therefore picks its final character; the
            // result is the line start plus i.
            while (i < t.length() - 1 && cx + paint.measureText(t, i, i + 1) < x) {
                cx += paint.measureText(t, i, i + 1);
                i++;
            }
            return new int[]{line.getShowableIndex(), line.getStart() + i};
        }
        return null;
    }

    /** Selects the saved note or line under the point, else the sentence under it. */
    private void selectAt(float x, float y) {
        int[] pos = charAt(x, y);
        ReaderHelper h = helper;
        if (pos == null || h == null || curPage == null) {
            return;
        }
        selRecord = null;
        for (PageInfoPositionRecord r : ReaderHelper.getRecords(h.getBook().getBookID(), curPage.getChapterIndex())) {
            // Tests every record whose range contains the point; when several overlap, the last
            // one in the list wins.
            if (new PagePosition(r.getChapterIndex(), r.getStartShowableIndex(), r.getStartIndexOfShowable(),
                    r.getEndShowableIndex(), r.getEndIndexOfShowable()).contains(pos[0], pos[1])) {
                selRecord = r;
            }
        }
        if (selRecord != null) {
            selItemStart = selRecord.getStartShowableIndex();
            selStart = selRecord.getStartIndexOfShowable();
            selItemEnd = selRecord.getEndShowableIndex();
            selEnd = selRecord.getEndIndexOfShowable();
        } else {
            // A sentence runs from just after the previous stop mark through the next stop mark.
            // For "甲。乙丙！丁" with the offset on 丙 (3), s stops at 2 and e at 4 and then becomes 5,
            // which selects "乙丙！".
            String text = itemText(pos[0]);
            int s = pos[1];
            while (s > 0 && !isStop(text.charAt(s - 1))) {
                s--;
            }
            int e = pos[1];
            while (e < text.length() && !isStop(text.charAt(e))) {
                e++;
            }
            if (e < text.length()) {
                e++;
            }
            selItemStart = pos[0];
            selStart = s;
            selItemEnd = pos[0];
            // Math.max keeps at least one character selected, for example with an empty item text
            // and offset 0, where s = e = 0 gives selEnd 1.
            selEnd = Math.max(e, s + 1);
        }
        updateSelectionUi();
    }

    private static boolean isStop(char c) {
        return "。！？；!?;…".indexOf(c) >= 0;
    }

    private String itemText(int item) {
        ReaderHelper h = helper;
        // Items of the helper's current chapter; an unknown index gives an empty string, so
        // callers never index out of range.
        List<PageItem> items = h == null ? null : h.getChapterItems();
        if (items == null || item < 0 || item >= items.size()) {
            return "";
        }
        return items.get(item).getText();
    }

    /** The selected text. */
    public String getSelectedText() {
        if (selItemStart < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Joins the selected part of each item with newlines, trimming each part and skipping
        // empty ones; offsets are clamped to the item's text length.
        for (int i = selItemStart; i <= selItemEnd; i++) {
            String t = itemText(i);
            int s = i == selItemStart ? Math.min(selStart, t.length()) : 0;
            int e = i == selItemEnd ? Math.min(selEnd, t.length()) : t.length();
            if (s < e) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(t.substring(s, e).trim());
            }
        }
        return sb.toString();
    }

    /** The selection as a note record (book, chapter, range, page start and text). */
    private PageInfoPositionRecord selectionRecord() {
        if (selRecord != null) {
            return selRecord;
        }
        // A new selection takes its book, chapter and page fields from the current page's record
        // and then the selection's range. It is built again on every call, including every frame
        // onDraw draws while selecting.
        PageInfoPositionRecord r = curPage.toPositionRecord();
        r.setStartShowableIndex(selItemStart);
        r.setStartIndexOfShowable(selStart);
        r.setEndShowableIndex(selItemEnd);
        r.setEndIndexOfShowable(selEnd);
        return r;
    }

    private void updateSelectionUi() {
        PageInfo page = curPage;
        if (page == null || selItemStart < 0) {
            return;
        }
        // top stays below 0 until a shown line holds part of the selection.
        float top = -1;
        float bottom = 0;
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        for (PageInfo.Line line : page.getLines()) {
            int item = line.getShowableIndex();
            if (line.getType() == PageItem.TYPE_HEADER || item < selItemStart || item > selItemEnd) {
                continue;
            }
            int from = Math.max(line.getStart(), item == selItemStart ? selStart : 0);
            int to = Math.min(line.getEnd(), item == selItemEnd ? selEnd : Integer.MAX_VALUE);
            // Lines with nothing selected are skipped, except an empty overlap at the line's end,
            // for example a selection starting right at the end of a line.
            if (from >= to && !(from == to && to == line.getEnd())) {
                continue;
            }
            paint.setTextSize(line.getTextSize());
            // The first line in range sets top and the start handle, and each later line moves
            // bottom and the end handle, so the handles sit at the start of the first and the end
            // of the last shown selected line.
            if (top < 0) {
                top = line.getTop();
                startX = line.getX() + paint.measureText(line.getText(), 0, Math.max(0, from - line.getStart()));
                startY = line.getBottom();
            }
            bottom = line.getBottom();
            endX = line.getX() + paint.measureText(line.getText(), 0, Math.max(0, to - line.getStart()));
            endY = line.getBottom();
        }
        // When the selection lies wholly off this page, the handles and the bar are left as they
        // were.
        if (top < 0) {
            return;
        }
        placeHandle(startHandle, startX, startY);
        placeHandle(endHandle, endX, endY);
        if (selectionView != null) {
            // Delete is offered only when the selection is a saved record.
            selectionView.show(top, bottom, selRecord != null);
        }
        invalidate();
    }

    /** Moves a handle so that its top centre is at this point of the page. */
    private void placeHandle(ImageView handle, float x, float y) {
        if (handle == null) {
            return;
        }
        // Translations are zeroed so getLocationOnScreen gives the handle's resting place, then
        // the offset to the target is applied. For example, with the view at x 0, the handle
        // resting at 100, a width of 40 and a target x of 300, translationX becomes 300 - 20 - 100
        // = 180.
        int[] me = new int[2];
        int[] it = new int[2];
        getLocationOnScreen(me);
        handle.setTranslationX(0);
        handle.setTranslationY(0);
        handle.getLocationOnScreen(it);
        handle.setTranslationX(me[0] + x - handle.getWidth() / 2f - it[0]);
        handle.setTranslationY(me[1] + y - it[1]);
        handle.setVisibility(VISIBLE);
        handle.bringToFront();
    }

    /** Drags a selection handle: its end of the selection follows the finger. */
    private class HandleTouch implements OnTouchListener {
        private final boolean start;

        HandleTouch(boolean start) {
            this.start = start;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (selItemStart < 0) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                int[] me = new int[2];
                getLocationOnScreen(me);
                // Moves the raw point into view coordinates and raises it by half the handle's
                // height, so a finger on the handle picks the text above it.
                int[] pos = charAt(event.getRawX() - me[0], event.getRawY() - me[1] - v.getHeight() / 2f);
                if (pos != null) {
                    // The start may only move before the current end, and the end (one past its
                    // character) only after the start, so the range never becomes empty or
                    // reversed. Moving either end turns a saved record into a new selection.
                    if (start && PagePosition.compare(pos[0], pos[1], selItemEnd, selEnd) < 0) {
                        selItemStart = pos[0];
                        selStart = pos[1];
                        selRecord = null;
                    } else if (!start && PagePosition.compare(pos[0], pos[1] + 1, selItemStart, selStart) > 0) {
                        selItemEnd = pos[0];
                        selEnd = pos[1] + 1;
                        selRecord = null;
                    }
                    updateSelectionUi();
                }
            }
            // Consumes every event on a handle while a selection exists.
            return true;
        }
    }

    private void onSelectionAction(int action) {
        if (selItemStart < 0 || curPage == null) {
            resetSelectView();
            return;
        }
        String text = getSelectedText();
        PageInfoPositionRecord record = selectionRecord();
        if (selRecord == null) {
            // A new selection gets an id built from the book, chapter, start position and current
            // time, plus its text; a saved record keeps its own id.
            record.setRid(record.getBookId() + "_" + record.getChapterIndex() + "_" + selItemStart + "_" + selStart + "_"
                    + System.currentTimeMillis());
            record.setOriginalText(text);
        }
        LegacyReaderCallback l = textListener;
        // The text and record are taken before the reset, so the listener gets them with the
        // selection already closed.
        resetSelectView();
        if (l == null) {
            return;
        }
        // The -1 from a tap beside the actions matches no case, so the selection is simply closed.
        switch (action) {
            case SelectionView.ACTION_COPY:
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", text));
                }
                l.onTextCopied(text);
                break;
            case SelectionView.ACTION_NOTE:
                l.onAddNote(text, record);
                break;
            case SelectionView.ACTION_HIGHLIGHT:
                l.onHighlight(text, record);
                break;
            case SelectionView.ACTION_TRANSLATE:
                l.onTranslate(text);
                break;
            case SelectionView.ACTION_SHARE:
                l.onShareClick(text);
                break;
            case SelectionView.ACTION_DELETE:
                l.onDeleteRecord(record);
                break;
            default:
                break;
        }
    }

    /** Drops the selection and the read-aloud mark. */
    public void resetSelectView() {
        // Also clears speakingRecord, so any turn, new helper or action drops the read-aloud mark
        // until reDraw sets it again.
        selItemStart = -1;
        selRecord = null;
        speakingRecord = null;
        if (startHandle != null) {
            startHandle.setVisibility(GONE);
        }
        if (endHandle != null) {
            endHandle.setVisibility(GONE);
        }
        if (selectionView != null) {
            selectionView.hide();
        }
        invalidate();
    }

    public boolean isSelecting() {
        return selItemStart >= 0;
    }
}
