/*
 * Carries the state of one chapter download task: the book, its chapter list, the progress markers
 * currentChapter and lastChapter, a status code and a size. It only stores values and never moves
 * progress or changes status itself, so the code that runs the task must keep these fields
 * consistent with each other.
 */
package zsjh.wj.novel.model.bean;

import java.util.List;

/**
 * A chapter download task of one book; status 1-5 (loading, waiting, paused, error, finished).
 */
public class DownloadTaskBean {
    private String taskName;
    private String bookId;
    /**
     * Starts as an empty list, so getBookChapters is non-null on a fresh task; setBookChapters can
     * still replace it with null.
     */
    private List<BookChapterBean> bookChapters = new java.util.ArrayList<>();
    private int currentChapter;
    private int lastChapter;
    /**
     * Defaults to 0, which is outside the 1-5 range, until a status is set.
     */
    private int status;
    private long size;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(int currentChapter) {
        this.currentChapter = currentChapter;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(int lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
