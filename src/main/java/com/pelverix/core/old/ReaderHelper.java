package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextPaint;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.api.BookApi;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.PagePosition;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UrlUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text reader's engine for one open book: the chapter list, the read record, the text of the
 * chapters (online chapters from the chapter files or the server, local TXT files cut into chapters)
 * cut into showable items, and the pages of the current chapter laid out for a view size and the
 * reader style (font size, line spacing, margins), measured with Paint.breakText.
 */
public class ReaderHelper {

    /** Notes and highlighted lines to draw (all books; filtered by book and chapter). */
    private static final List<PageInfoPositionRecord> records = new CopyOnWriteArrayList<PageInfoPositionRecord>();

    /** A place to show at the next page load (set after a note was added). */
    private static volatile PageInfoPositionRecord jumpPosition;

    /** The decoded text of the last local file opened. */
    private static String localTextPath;
    private static String localText;

    private static final Pattern CHAPTER_TITLE = Pattern.compile(
            "^[ \\t　]*((第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇])[^\\n]{0,30}|(序章|楔子|引子|尾声|后记|番外)[^\\n]{0,30})[ \\t　]*$",
            Pattern.MULTILINE);

    /** Local files without chapter titles are cut into parts of this many characters. */
    private static final int PART_SIZE = 8000;

    private final Context context;
    private final Book book;
    private volatile ReaderStyle readerStyle;
    private final List<ChapterInfo> chapterInfos;
    private final ReadRecord readRecord;

    /** The loaded chapters' items are in simplified (else traditional) characters. */
    private boolean itemsSimplified;
    /** Loaded chapters' items (at most a few kept). */
    private final Map<Integer, ArrayList<PageItem>> chapterItems = Collections.synchronizedMap(
            new LinkedHashMap<Integer, ArrayList<PageItem>>(8, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, ArrayList<PageItem>> eldest) {
                    return size() > 4;
                }
            });

    /** Pages of the laid-out chapter, for the size and style in layoutKey. */
    private List<PageInfo> pages = new ArrayList<PageInfo>();
    private int pagesChapter = -1;
    private String layoutKey = "";
    private int viewWidth;
    private int viewHeight;
    private int pageIndex;

    private final Map<Integer, Integer> commentCounts = new HashMap<Integer, Integer>();
    private int awardUserTotal;

    public ReaderHelper(Context context, Book book, ReaderStyle style, List<ChapterInfo> chapterInfos, ReadRecord record) {
        this.context = context == null ? null : context.getApplicationContext();
        this.book = book;
        this.readerStyle = style != null ? style : new ReaderStyle();
        this.itemsSimplified = readerStyle.isSimplified();
        this.chapterInfos = chapterInfos != null ? chapterInfos : new ArrayList<ChapterInfo>();
        if (record == null) {
            record = ReadRecord.create(book.getBookID());
        }
        if (record.getBookId() == null) {
            record.setBookId(book.getBookID());
        }
        this.readRecord = record;
        clampRecord();
        if (book != null) {
            UserUtil.setLastReadBookId(book.getBookID());
        }
    }

    /**
     * Opens the book (blocking; not on the main thread for online books): loads the chapter list and
     * the chapter of the record (a null record: the start of the book).
     */
    public static ReaderHelper open(Context context, Book book, ReaderStyle style, ReadRecord record) throws Exception {
        List<ChapterInfo> chapters = loadChapterInfos(book);
        ReaderHelper helper = new ReaderHelper(context, book, style, chapters, record);
        helper.loadCurrentChapter();
        return helper;
    }

    // ------------------------------------------------------------------ chapters and text

    /** The chapters of the book: the server's chapter list (kept on disk), or the chapters of the local file. */
    public static List<ChapterInfo> loadChapterInfos(Book book) throws Exception {
        if (book.getBookType() == Book.BookType.ONLINE) {
            return ChapterInfo.fromOnline(loadOnlineChapterList(book.getBookID()));
        }
        if (book.getBookType() == Book.BookType.TXT || book.getBookType() == Book.BookType.UNKNOW) {
            return splitChapters(loadLocalText(book));
        }
        throw new LoadChapterException(ErrorCode.CODE_002, "暂不支持此格式的书籍:" + book.getBookType());
    }

    private static List<OnLineChapterInfo> loadOnlineChapterList(String bookId) throws Exception {
        String cachePath = PathUtil.getChapterFilePath(bookId, "_chapters.json");
        List<OnLineChapterInfo> list = null;
        Exception error = null;
        try {
            list = Api.call(new TypeToken<List<OnLineChapterInfo>>() {
            }.getType(), "ChapterList", "bookId", bookId);
            if (list != null && list.size() > 0) {
                IOUtil.saveFileForText(cachePath, GsonUtil.getGson().toJson(list));
            }
        } catch (Exception e) {
            error = e;
        }
        if ((list == null || list.size() == 0) && new File(cachePath).isFile()) {
            list = GsonUtil.getGson().fromJson(IOUtil.getFileForText(cachePath), new TypeToken<List<OnLineChapterInfo>>() {
            }.getType());
        }
        if (list == null || list.size() == 0) {
            if (error instanceof IOException) {
                throw new NetworkInvalableException("章节列表加载失败,请检查网络");
            }
            if (error != null) {
                throw error;
            }
            throw new LoadChapterException(ErrorCode.CODE_002, "章节列表为空");
        }
        return list;
    }

    /** The text of a local book file (UTF-8, else GBK). */
    static synchronized String loadLocalText(Book book) throws Exception {
        String path = book.getTmpImportFilePath();
        if (path == null || path.trim().length() == 0 || !new File(path).isFile()) {
            path = PathUtil.getBookFilePath(book);
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new BookFileNotFoundException("书籍文件不存在:" + path);
        }
        if (path.equals(localTextPath) && localText != null) {
            return localText;
        }
        InputStream in = new FileInputStream(file);
        byte[] bytes;
        try {
            bytes = IOUtil.readBytes(in);
        } finally {
            in.close();
        }
        String text;
        try {
            text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, "GBK");
        }
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        text = text.replace("\r\n", "\n").replace('\r', '\n');
        localTextPath = path;
        localText = text;
        return text;
    }

    /** Chapters of a text by its chapter-title lines, else parts of PART_SIZE characters. */
    static List<ChapterInfo> splitChapters(String text) {
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        Matcher m = CHAPTER_TITLE.matcher(text);
        List<int[]> starts = new ArrayList<int[]>();
        List<String> titles = new ArrayList<String>();
        while (m.find()) {
            starts.add(new int[]{m.start(), m.end()});
            titles.add(m.group(1).trim());
        }
        if (starts.isEmpty()) {
            int n = 0;
            for (int i = 0; i < text.length() || i == 0; i += PART_SIZE) {
                int end = Math.min(text.length(), i + PART_SIZE);
                // cut at a line end when there is one in the last tenth of the part
                int nl = text.lastIndexOf('\n', end);
                if (end < text.length() && nl > i + PART_SIZE * 9 / 10) {
                    end = nl + 1;
                }
                list.add(new ChapterInfo(n, "第" + (n + 1) + "节", i, end));
                n++;
                i = end - PART_SIZE;
                if (end >= text.length()) {
                    break;
                }
            }
            return list;
        }
        if (starts.get(0)[0] > 0 && text.substring(0, starts.get(0)[0]).trim().length() > 0) {
            list.add(new ChapterInfo(0, "前言", 0, starts.get(0)[0]));
        }
        for (int i = 0; i < starts.size(); i++) {
            int end = i + 1 < starts.size() ? starts.get(i + 1)[0] : text.length();
            list.add(new ChapterInfo(list.size(), titles.get(i), starts.get(i)[1], end));
        }
        return list;
    }

    /** The text of one chapter (blocking: reads the chapter file, or asks the server and keeps the file). */
    public String loadChapterText(int index) throws Exception {
        ChapterInfo ci = chapterInfos.get(index);
        if (ci.isOnline()) {
            OnLineChapterInfo oci = ci.getOnLineChapterInfo();
            String path = PathUtil.getChapterFilePath(book.getBookID(), oci.getId());
            File f = new File(path);
            if (f.isFile() && f.length() > 10) {
                return IOUtil.getFileForText(path);
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new LoadChapterException(ErrorCode.CODE_001, "章节需要在后台加载");
            }
            User user = UserUtil.getLoginUser();
            String uid = user == null ? "" : user.getUserID();
            OnLineChapterContent content;
            try {
                content = new BookApi().getChapterContent(book.getBookID(), uid, oci.getId(),
                        UrlUtil.getHeaderParams(null), book.getBookFormat());
            } catch (Api.StatusException e) {
                if (!e.isNotBought()) {
                    throw e;
                }
                // 自动购买下一章 (the book's flag, ticked on the purchase screen): bought when the gold suffices
                if (!PathUtil.isAutoBuy(book.getBookID())
                        || ChapterStatusCodes.buyChapter(oci, book, oci.getCoin()) != ChapterStatusCodes.STATE_OK) {
                    throw new NotCanAutoDownloadException(oci);
                }
                return loadChapterText(index);
            } catch (IOException e) {
                if (context != null && !NetworkUtil.isAvailable(context)) {
                    throw new NetworkInvalableException("网络不可用");
                }
                throw e;
            }
            String text = content == null ? null : content.getContent();
            if (text == null) {
                throw new LoadChapterException(ErrorCode.CODE_002, "章节内容为空:" + oci.getName());
            }
            if (text.length() > 10) {
                IOUtil.saveFileForText(path, text);
            }
            return text;
        }
        String all = loadLocalText(book);
        return all.substring(Math.min(ci.getStart(), all.length()), Math.min(ci.getEnd(), all.length()));
    }

    /**
     * The text in the characters of the style: as it is (简体), or traditional (繁体). The conversion keeps
     * every character at its place, so that positions of notes and marks stay right in both.
     */
    private String inLanguage(String text) {
        return text == null || readerStyle.isSimplified() ? text : ZhConverterUtil.toTraditional(text);
    }

    /** The chapter's showable items: its title, then its paragraphs (indented). */
    public ArrayList<PageItem> toItems(int index, String text) {
        ArrayList<PageItem> items = new ArrayList<PageItem>();
        String title = inLanguage(getChapterTitle(index));
        items.add(new PageItem(title == null ? "" : title.trim(), PageItem.TYPE_CHAPTER_TITLE, 0));
        String[] paragraphs = (text == null ? "" : inLanguage(text).replace("\r\n", "\n").replace('\r', '\n')).split("\n");
        boolean first = true;
        for (String p : paragraphs) {
            String t = p.replace('\u3000', ' ').trim();
            if (t.length() == 0) {
                continue;
            }
            if (first && title != null && t.equals(title.trim())) {
                first = false;
                continue;
            }
            first = false;
            items.add(new PageItem("\u3000\u3000" + t, PageItem.TYPE_TEXT, items.size()));
        }
        return items;
    }

    /** Loads the chapter's items when they are not loaded yet (blocking). */
    public ArrayList<PageItem> loadChapter(int index) throws Exception {
        ArrayList<PageItem> items = chapterItems.get(index);
        if (items == null) {
            items = toItems(index, loadChapterText(index));
            chapterItems.put(index, items);
        }
        return items;
    }

    public void loadCurrentChapter() throws Exception {
        loadChapter(readRecord.getChapterIndex());
    }

    public boolean isChapterLoaded(int index) {
        return chapterItems.containsKey(index);
    }

    private void clampRecord() {
        if (readRecord.getChapterIndex() >= chapterInfos.size()) {
            readRecord.setChapterIndex(Math.max(0, chapterInfos.size() - 1));
            readRecord.setPageIndex(0);
            readRecord.setPageOffset(0);
        }
        if (readRecord.getChapterIndex() < 0) {
            readRecord.setChapterIndex(0);
        }
        if (readRecord.isFromStart()) {
            readRecord.setPageIndex(0);
            readRecord.setPageOffset(0);
            readRecord.setFromStart(false);
        }
    }

    // ------------------------------------------------------------------ layout

    private TextPaint paint(float size, boolean bold) {
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(size);
        Typeface tf = readerStyle.getTypeface();
        p.setTypeface(bold ? Typeface.create(tf, Typeface.BOLD) : tf);
        return p;
    }

    public TextPaint getTextPaint() {
        return paint(readerStyle.getFontSize(), false);
    }

    public TextPaint getTitlePaint() {
        return paint(readerStyle.getFontSize() * 1.3f, true);
    }

    public TextPaint getHeaderPaint() {
        return paint(Math.max(20, readerStyle.getFontSize() * 0.55f), false);
    }

    /** The height kept free at the top (running head) and at the bottom (battery, time, progress). */
    public float getHeaderHeight() {
        Paint.FontMetrics fm = getHeaderPaint().getFontMetrics();
        return (fm.descent - fm.ascent) * 2f;
    }

    /** Lays a chapter out in pages for a view of this size. */
    public List<PageInfo> paginate(int chapterIndex, ArrayList<PageItem> items, int width, int height) {
        List<PageInfo> result = new ArrayList<PageInfo>();
        TextPaint body = getTextPaint();
        TextPaint title = getTitlePaint();
        Paint.FontMetrics headFm = getHeaderPaint().getFontMetrics();
        float headerH = getHeaderHeight();
        float left = readerStyle.getPaddingLeft();
        float right = width - readerStyle.getPaddingRight();
        float top = readerStyle.getPaddingTop() + headerH;
        float bottom = height - readerStyle.getPaddingBottom() - headerH;
        float textWidth = Math.max(right - left, body.getTextSize() * 2);
        if (bottom - top < body.getTextSize() * 3) {
            bottom = top + body.getTextSize() * 3;
        }
        float gap = readerStyle.getLineGap();
        String chapterTitle = inLanguage(getChapterTitle(chapterIndex));
        ChapterInfo ci = chapterIndex < chapterInfos.size() ? chapterInfos.get(chapterIndex) : null;

        int[] itemStartOffsets = new int[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            itemStartOffsets[i + 1] = itemStartOffsets[i] + items.get(i).getText().length();
        }

        int item = 0;
        int offset = 0;
        while (item < items.size() || result.isEmpty()) {
            List<PageInfo.Line> lines = new ArrayList<PageInfo.Line>();
            ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
            PageItem header = new PageItem(chapterTitle, PageItem.TYPE_HEADER, -1);
            header.setRawY(readerStyle.getPaddingTop(), readerStyle.getPaddingTop() + headerH);
            pageItems.add(header);
            lines.add(new PageInfo.Line(chapterTitle == null ? "" : chapterTitle, -1, 0, 0, PageItem.TYPE_HEADER, left,
                    readerStyle.getPaddingTop() - headFm.ascent, readerStyle.getPaddingTop(),
                    readerStyle.getPaddingTop() + headH(headFm), getHeaderPaint().getTextSize()));
            int startItem = item;
            int startOffset = offset;
            int endItem = item;
            int endOffset = offset;
            float y = top;
            boolean full = false;
            while (item < items.size() && !full) {
                PageItem it = items.get(item);
                boolean isTitle = it.getType() == PageItem.TYPE_CHAPTER_TITLE;
                TextPaint p = isTitle ? title : body;
                Paint.FontMetrics fm = p.getFontMetrics();
                float lineH = fm.descent - fm.ascent;
                String text = it.getText();
                float itemTop = y;
                int pieceStart = offset;
                while (offset < text.length() || (text.length() == 0 && offset == 0)) {
                    if (y + lineH > bottom) {
                        full = true;
                        break;
                    }
                    int n = text.length() == 0 ? 0 : p.breakText(text, offset, text.length(), true, textWidth, null);
                    if (n <= 0 && text.length() > 0) {
                        n = 1;
                    }
                    // keep a closing punctuation mark on the line it closes
                    if (offset + n < text.length() && n > 1 && isClosingMark(text.charAt(offset + n))) {
                        n--;
                    }
                    String lineText = text.substring(offset, offset + n);
                    lines.add(new PageInfo.Line(lineText, item, offset, offset + n, it.getType(), left, y - fm.ascent,
                            y, y + lineH, p.getTextSize()));
                    y += lineH + gap;
                    offset += n;
                    endItem = item;
                    endOffset = offset;
                    if (text.length() == 0) {
                        break;
                    }
                }
                if (offset > pieceStart || text.length() == 0) {
                    PageItem piece = new PageItem(text.substring(pieceStart, Math.min(offset, text.length())), it.getType(), item);
                    piece.setStartIndex(pieceStart);
                    piece.setRawY(itemTop, y - gap);
                    pageItems.add(piece);
                }
                if (!full) {
                    item++;
                    offset = 0;
                    y += isTitle ? gap * 2 : gap * 0.5f;
                }
            }
            PagePosition pos = new PagePosition(chapterIndex, startItem, startOffset, endItem, endOffset);
            int startChar = startItem < itemStartOffsets.length ? itemStartOffsets[Math.min(startItem, items.size())] + startOffset : 0;
            int endChar = itemStartOffsets[Math.min(endItem, items.size())] + endOffset;
            PageInfo page = new PageInfo(book.getBookID(), ci, chapterIndex, result.size(), pos, startChar, endChar, lines, pageItems);
            result.add(page);
            if (item == startItem && offset == startOffset) {
                // nothing fitted (a view too small): stop instead of looping
                break;
            }
        }
        boolean lastChapter = chapterIndex >= chapterInfos.size() - 1;
        for (PageInfo page : result) {
            page.setPageCount(result.size());
        }
        if (lastChapter && !result.isEmpty()) {
            result.get(result.size() - 1).setLastPage(true);
        }
        return result;
    }

    private static float headH(Paint.FontMetrics fm) {
        return fm.descent - fm.ascent;
    }

    private static boolean isClosingMark(char c) {
        return "，。！？；：、”’）》」』,.!?;:)".indexOf(c) >= 0;
    }

    /**
     * Lays the current chapter out (again when the size, the style or the chapter changed) and returns
     * the page that holds the read record's position. The chapter must be loaded.
     */
    public synchronized PageInfo layoutCurrent(int width, int height) throws Exception {
        int chapter = readRecord.getChapterIndex();
        ArrayList<PageItem> items = chapterItems.get(chapter);
        if (items == null) {
            items = loadChapter(chapter);
        }
        String key = width + "x" + height + "/" + readerStyle.getLayoutKey();
        if (pagesChapter != chapter || !key.equals(layoutKey) || pages.isEmpty()) {
            pages = paginate(chapter, items, width, height);
            pagesChapter = chapter;
            layoutKey = key;
            viewWidth = width;
            viewHeight = height;
        }
        pageIndex = findPage(readRecord.getPageIndex(), readRecord.getPageOffset());
        return pages.get(pageIndex);
    }

    private int findPage(int item, int offset) {
        int found = 0;
        for (int i = 0; i < pages.size(); i++) {
            PagePosition p = pages.get(i).getPagePosition();
            if (PagePosition.compare(p.getStartShowableIndex(), p.getStartIndexOfShowable(), item, offset) <= 0) {
                found = i;
            } else {
                break;
            }
        }
        return found;
    }

    private void setRecordToPage(PageInfo page) {
        readRecord.setChapterIndex(page.getChapterIndex());
        readRecord.setPageIndex(page.getPagePosition().getStartShowableIndex());
        readRecord.setPageOffset(page.getPagePosition().getStartIndexOfShowable());
        readRecord.setLastReadTime(System.currentTimeMillis());
        if (pages.size() > 0) {
            readRecord.setChapterProgress((page.getPageIndex() + 1) * 100f / pages.size());
        }
        if (chapterInfos.size() > 0) {
            float chapterShare = 100f / chapterInfos.size();
            readRecord.setBookProgress(page.getChapterIndex() * chapterShare
                    + chapterShare * (page.getPageIndex() + 1) / Math.max(1, pages.size()));
        }
    }

    /** The next page of the current chapter, or null at its end. */
    public synchronized PageInfo nextPage() {
        if (pages.isEmpty() || pageIndex + 1 >= pages.size()) {
            return null;
        }
        pageIndex++;
        setRecordToPage(pages.get(pageIndex));
        return pages.get(pageIndex);
    }

    /** The previous page of the current chapter, or null at its start. */
    public synchronized PageInfo prevPage() {
        if (pages.isEmpty() || pageIndex <= 0) {
            return null;
        }
        pageIndex--;
        setRecordToPage(pages.get(pageIndex));
        return pages.get(pageIndex);
    }

    /**
     * Moves to another (loaded) chapter, at its first or its last page, and returns that page.
     */
    public synchronized PageInfo moveToChapter(int chapter, boolean atEnd, int width, int height) throws Exception {
        readRecord.setChapterIndex(chapter);
        readRecord.setPageIndex(atEnd ? Integer.MAX_VALUE : 0);
        readRecord.setPageOffset(0);
        PageInfo page = layoutCurrent(width, height);
        setRecordToPage(page);
        return page;
    }

    /** The page shown, after the record moved (a jump): lays out when needed. */
    public synchronized PageInfo showRecord(int width, int height) throws Exception {
        PageInfoPositionRecord jump = jumpPosition;
        if (jump != null) {
            jumpPosition = null;
            restorePosition(jump);
        }
        PageInfo page = layoutCurrent(width, height);
        setRecordToPage(page);
        return page;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    // ------------------------------------------------------------------ queries used by the screens

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public Book getBook() {
        return book;
    }

    public ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    /** A new style: the next layout uses it (and the chapters are loaded again in another language). */
    public synchronized void applyStyle(ReaderStyle style) {
        if (style != null) {
            this.readerStyle = style;
        }
        if (itemsSimplified != readerStyle.isSimplified()) {
            itemsSimplified = readerStyle.isSimplified();
            chapterItems.clear();
        }
        layoutKey = "";
    }

    public List<ChapterInfo> getChapterInfos() {
        return chapterInfos;
    }

    public List<ChapterInfo> getChapterList() {
        return chapterInfos;
    }

    public int getChapterSize() {
        return chapterInfos.size();
    }

    /** The current chapter's showable items. */
    public ArrayList<PageItem> getChapterItems() {
        return getPageItems(readRecord.getChapterIndex());
    }

    /** The showable items of a chapter (empty while it is not loaded). */
    public ArrayList<PageItem> getPageItems(int chapterIndex) {
        ArrayList<PageItem> items = chapterItems.get(chapterIndex);
        return items == null ? new ArrayList<PageItem>() : items;
    }

    public synchronized PageInfo getCurrentPage() {
        if (pages.isEmpty() || pagesChapter != readRecord.getChapterIndex() || pageIndex >= pages.size()) {
            return null;
        }
        return pages.get(pageIndex);
    }

    /** The last showable item of the current page (0 before a layout). */
    public int getEndShowableIndex() {
        PageInfo page = getCurrentPage();
        return page == null ? 0 : page.getPagePosition().getEndShowableIndex();
    }

    public PagePosition getCurrentChapterPosition() {
        PageInfo page = getCurrentPage();
        if (page != null) {
            return page.getPagePosition();
        }
        return new PagePosition(readRecord.getChapterIndex(), readRecord.getPageIndex(), readRecord.getPageOffset(),
                readRecord.getPageIndex(), readRecord.getPageOffset());
    }

    public int getCurrentChapterIndex() {
        return readRecord.getChapterIndex();
    }

    public String getChapterId(int index) {
        if (index < 0 || index >= chapterInfos.size()) {
            return null;
        }
        return chapterInfos.get(index).getId();
    }

    public String getChapterTitle(int index) {
        if (index < 0 || index >= chapterInfos.size()) {
            return "";
        }
        String t = chapterInfos.get(index).getTitle();
        return t == null ? "" : t;
    }

    /** The key of a chapter's comments: the chapter id, under which the chapter discussion posts them. */
    public String getChapterKey(int index) {
        return getChapterId(index);
    }

    public String getCurChapterTitle() {
        return getChapterTitle(readRecord.getChapterIndex());
    }

    public boolean isFirstChapter() {
        return readRecord.getChapterIndex() <= 0;
    }

    public boolean isLastChapter() {
        return readRecord.getChapterIndex() >= chapterInfos.size() - 1;
    }

    /** Moves the record to another place; the next page load shows it. */
    public synchronized void jumpTo(ReadRecord record) {
        if (record == null) {
            return;
        }
        if (record != readRecord) {
            readRecord.setChapterIndex(record.getChapterIndex());
            readRecord.setPageIndex(record.getPageIndex());
            readRecord.setPageOffset(record.getPageOffset());
            readRecord.setFromStart(record.isFromStart());
        }
        clampRecord();
    }

    /** Makes the page start of the record the read position. */
    public synchronized void markReadPosition(PageInfoPositionRecord record) {
        restorePosition(record);
    }

    public synchronized void restorePosition(PageInfoPositionRecord record) {
        if (record == null) {
            return;
        }
        readRecord.setChapterIndex(record.getChapterIndex());
        readRecord.setPageIndex(record.getPageStartShowableIndex());
        readRecord.setPageOffset(record.getPageStartIndexOfShowable());
        clampRecord();
    }

    public void setCommentCount(int chapterIndex, int count, int awardUserTotal) {
        commentCounts.put(chapterIndex, count);
        this.awardUserTotal = awardUserTotal;
    }

    /** The comment count of a chapter, -1 when not known. */
    public int getCommentCount(int chapterIndex) {
        Integer c = commentCounts.get(chapterIndex);
        return c == null ? -1 : c;
    }

    public int getAwardUserTotal() {
        return awardUserTotal;
    }

    // ------------------------------------------------------------------ notes and highlights

    /** Adds (or replaces, by rid) a note or highlight to draw. */
    public static void addRecord(PageInfoPositionRecord record) {
        if (record == null) {
            return;
        }
        for (PageInfoPositionRecord r : records) {
            if (r == record || (r.getRid() != null && r.getRid().equals(record.getRid()))) {
                records.remove(r);
            }
        }
        records.add(record);
    }

    public static void setRecords(List<PageInfoPositionRecord> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
    }

    /** The notes and highlights of a chapter of a book (deleted ones left out). */
    public static List<PageInfoPositionRecord> getRecords(String bookId, int chapterIndex) {
        List<PageInfoPositionRecord> list = new ArrayList<PageInfoPositionRecord>();
        for (PageInfoPositionRecord r : records) {
            if (r.getOpState() != 2 && r.getChapterIndex() == chapterIndex && bookId != null && bookId.equals(r.getBookId())) {
                list.add(r);
            }
        }
        return list;
    }

    /** A place to show at the next page load: a note just added, drawn from now on. */
    public static void setJumpPosition(PageInfoPositionRecord record) {
        addRecord(record);
        jumpPosition = record;
    }

    /** Forgets the notes, the pending jump and the decoded local text (a book was closed). */
    public static void reset() {
        records.clear();
        jumpPosition = null;
        synchronized (ReaderHelper.class) {
            localText = null;
            localTextPath = null;
        }
    }

    /**
     * How far a line-end punctuation mark may hang to the right, as a part of its width:
     * 0.5 for ，。：！, 0.4 for “”？, else 0.
     */
    public static float getCharWidthFactor(char ch) {
        if (ch == '，' || ch == '。' || ch == '：' || ch == '！') {
            return 0.5f;
        }
        if (ch == '“' || ch == '”' || ch == '？') {
            return 0.4f;
        }
        return 0;
    }
}
