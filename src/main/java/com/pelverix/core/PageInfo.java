/*
 * Holds one laid-out page: its screen lines, its items, its range as a PagePosition and as chapter
 * character offsets, plus flags and a bitmap set after layout. The start of the range becomes a
 * ReadRecord, and the whole range a PageInfoPositionRecord. getSpeechQueue walks the non-header
 * lines character by character, building sentences, and turns each into a copy of the page's
 * record with its range narrowed to that sentence. getText joins the same lines into plain text.
 */
package com.pelverix.core;

import android.graphics.Bitmap;

import com.pelverix.core.old.PageItem;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One laid-out page of a chapter: its lines (with their place on the screen), the items it shows,
 * its range in the chapter (by showable items and by characters), the read record of its start,
 * and the pieces to read aloud.
 */
public class PageInfo {

    /** One line of the page: the characters [start, end) of a showable item, drawn at (x, baseline). */
    public static class Line {
        private final String text;
        private final int showableIndex;
        /**
         * Offset in the showable item of text's first character; speech ranges add a character's
         * index in text to it, so text must map one to one onto [start, end).
         */
        private final int start;
        private final int end;
        /**
         * Compared with PageItem.TYPE_HEADER: header lines are left out of both getText and the
         * speech queue.
         */
        private final int type;
        private final float x;
        private final float baseline;
        private final float top;
        private final float bottom;
        private final float textSize;

        public Line(String text, int showableIndex, int start, int end, int type, float x, float baseline,
                    float top, float bottom, float textSize) {
            this.text = text;
            this.showableIndex = showableIndex;
            this.start = start;
            this.end = end;
            this.type = type;
            this.x = x;
            this.baseline = baseline;
            this.top = top;
            this.bottom = bottom;
            this.textSize = textSize;
        }

        public String getText() {
            return text;
        }

        public int getShowableIndex() {
            return showableIndex;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getType() {
            return type;
        }

        public float getX() {
            return x;
        }

        public float getBaseline() {
            return baseline;
        }

        public float getTop() {
            return top;
        }

        public float getBottom() {
            return bottom;
        }

        public float getTextSize() {
            return textSize;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final String bookId;
    private final ChapterInfo chapterInfo;
    /**
     * Kept apart from chapterInfo; both record builders take the chapter from this field.
     */
    private final int chapterIndex;
    private final int pageIndex;
    private int pageCount;
    /**
     * Supplies the item-based start and end that the read record and position records copy.
     */
    private final PagePosition position;
    /**
     * Character offsets in the chapter text, held apart from the item-based range in position.
     */
    private final int startOffset;
    private final int endOffset;
    private final List<Line> lines;
    private final ArrayList<PageItem> items;
    private boolean lastPage;
    private boolean rewardPage;
    /**
     * True from construction; stays so until setLoaded changes it.
     */
    private boolean loaded = true;
    private Bitmap bitmap;

    public PageInfo(String bookId, ChapterInfo chapterInfo, int chapterIndex, int pageIndex, PagePosition position,
                    int startOffset, int endOffset, List<Line> lines, ArrayList<PageItem> items) {
        this.bookId = bookId;
        this.chapterInfo = chapterInfo;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
        this.position = position;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.lines = lines;
        this.items = items;
    }

    /** The record of the page's first character. */
    public ReadRecord getReadRecord() {
        // The record's pageIndex gets the start showable item and pageOffset the character in it,
        // not this page's number; create also stamps the current time.
        ReadRecord r = ReadRecord.create(bookId);
        r.setChapterIndex(chapterIndex);
        r.setPageIndex(position.getStartShowableIndex());
        r.setPageOffset(position.getStartIndexOfShowable());
        return r;
    }

    /** The page's range as a note-position record (no text). */
    public PageInfoPositionRecord getPositionRecord() {
        return toPositionRecord();
    }

    public PageInfoPositionRecord toPositionRecord() {
        // A new record each call; the page-start fields equal the start fields here, and
        // addSentence later narrows only the start and end, so each sentence still knows its page
        // start.
        PageInfoPositionRecord r = new PageInfoPositionRecord();
        r.setBookId(bookId);
        r.setChapterIndex(chapterIndex);
        r.setStartShowableIndex(position.getStartShowableIndex());
        r.setStartIndexOfShowable(position.getStartIndexOfShowable());
        r.setEndShowableIndex(position.getEndShowableIndex());
        r.setEndIndexOfShowable(position.getEndIndexOfShowable());
        r.setPageStartShowableIndex(position.getStartShowableIndex());
        r.setPageStartIndexOfShowable(position.getStartIndexOfShowable());
        return r;
    }

    /**
     * The page's text cut into sentences (at 。！？；… and line ends), in reading order, each with its
     * range in the chapter; a new queue each call (the speech engine empties it).
     */
    public Queue<PageInfoPositionRecord> getSpeechQueue() {
        // startItem/startIdx mark where the open sentence began; lastItem/lastEnd mark just past
        // its last character. Example: a line of item 2 starting at 10 with text "你好。再见" yields
        // "你好。" as (2,10)-(2,13), then "再见" as (2,13)-(2,15) when the lines run out.
        LinkedBlockingQueue<PageInfoPositionRecord> queue = new LinkedBlockingQueue<PageInfoPositionRecord>();
        StringBuilder sb = new StringBuilder();
        int startItem = -1;
        int startIdx = 0;
        int lastItem = -1;
        int lastEnd = 0;
        for (Line line : lines) {
            if (line.getType() == PageItem.TYPE_HEADER) {
                continue;
            }
            // Lines of the same item are joined, so a sentence may run across screen lines; it is
            // cut where the item changes, so no sentence spans two items.
            if (lastItem != -1 && line.getShowableIndex() != lastItem && sb.length() > 0) {
                addSentence(queue, sb, startItem, startIdx, lastItem, lastEnd);
            }
            String t = line.getText();
            for (int i = 0; i < t.length(); i++) {
                if (sb.length() == 0) {
                    startItem = line.getShowableIndex();
                    startIdx = line.getStart() + i;
                }
                char c = t.charAt(i);
                sb.append(c);
                lastItem = line.getShowableIndex();
                lastEnd = line.getStart() + i + 1;
                // The ending mark belongs to the sentence it closes; lastEnd is already one past
                // it, so the end is exclusive.
                if (isSentenceEnd(c)) {
                    addSentence(queue, sb, startItem, startIdx, lastItem, lastEnd);
                }
            }
            // Also set for a line with empty text, so the next line's item test compares with this
            // line.
            lastItem = line.getShowableIndex();
        }
        // Trailing text with no ending mark still becomes a record.
        if (sb.length() > 0) {
            addSentence(queue, sb, startItem, startIdx, lastItem, lastEnd);
        }
        return queue;
    }

    private void addSentence(Queue<PageInfoPositionRecord> queue, StringBuilder sb, int startItem, int startIdx,
                             int endItem, int endIdx) {
        String text = sb.toString();
        // The buffer is cleared before the blank test, so a blank piece is dropped and the next
        // character starts a fresh sentence.
        sb.setLength(0);
        // Pieces made only of whitespace and full-width spaces are not queued.
        if (text.trim().replace("　", "").length() == 0) {
            return;
        }
        PageInfoPositionRecord r = toPositionRecord();
        r.setStartShowableIndex(startItem);
        r.setStartIndexOfShowable(startIdx);
        r.setEndShowableIndex(endItem);
        r.setEndIndexOfShowable(endIdx);
        r.setOriginalText(text.trim());
        queue.add(r);
    }

    private static boolean isSentenceEnd(char c) {
        // Both full-width and ASCII marks end a sentence; a comma does not.
        return c == '。' || c == '！' || c == '？' || c == '；' || c == '!' || c == '?' || c == ';' || c == '…';
    }

    public List<Line> getLines() {
        return lines;
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    /** The page's text, one line of the screen a line (running head left out). */
    public String getText() {
        // Lines of one showable item run together; a '\n' goes in only where the item changes, and
        // Integer.MIN_VALUE marks that nothing has been written yet.
        StringBuilder sb = new StringBuilder();
        int lastItem = Integer.MIN_VALUE;
        for (Line line : lines) {
            if (line.getType() == PageItem.TYPE_HEADER) {
                continue;
            }
            if (lastItem != Integer.MIN_VALUE && line.getShowableIndex() != lastItem) {
                sb.append('\n');
            }
            sb.append(line.getText());
            lastItem = line.getShowableIndex();
        }
        return sb.toString();
    }

    public PagePosition getPagePosition() {
        return position;
    }

    /**
     * Returns the same object as getPagePosition.
     */
    public PagePosition getChapterPosition() {
        return position;
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    /** The page's number in its chapter (from 0). */
    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Not set by the constructor, so it reads 0 until this is called.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /** The last showable item the page shows. */
    public int getEndIndex() {
        // An item index, not a character offset; the offset in that item is in the position.
        return position.getEndShowableIndex();
    }

    /** The page's first character in the chapter text. */
    public int getStartOffset() {
        return startOffset;
    }

    /** The character after the page's last one in the chapter text. */
    public int getEndOffset() {
        return endOffset;
    }

    /** The last page of the book's last chapter. */
    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isRewardPage() {
        return rewardPage;
    }

    public void setRewardPage(boolean rewardPage) {
        this.rewardPage = rewardPage;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
