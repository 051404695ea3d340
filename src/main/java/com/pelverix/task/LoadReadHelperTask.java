package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.CartoonReadHelper;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Readies the comic reader: builds the book's CartoonReadHelper from the reading position (or from a start
 * chapter) and loads its chapter list and current pages.
 */
public class LoadReadHelperTask extends BaseTask {

    private final Book book;
    private final ReadRecord readRecord;
    private String startChapterId;
    private CartoonReadHelper readHelper;

    public LoadReadHelperTask(Context context, Book book, ReadRecord readRecord) {
        super(context);
        this.book = book;
        this.readRecord = readRecord;
    }

    @Override
    protected Object performTask() throws Exception {
        ReadRecordDao dao = new ReadRecordDao(new DatabaseHelperProvider(getContext()));
        ReadRecord rr = readRecord;
        if (rr == null) {
            rr = dao.findByBookId(book.getBookID());
        }
        if (rr == null) {
            rr = ReadRecord.createForBook(book.getBookID());
        }
        CartoonReadHelper helper = new CartoonReadHelper(rr, book, dao);
        if (startChapterId != null && startChapterId.length() > 0) {
            helper.setCurrentChapterId(startChapterId);
        }
        // Set first: a failed load (a paid chapter not bought) still hands its helper to onException.
        readHelper = helper;
        helper.loadAndSync();
        return helper;
    }

    public void setStartChapterId(String startChapterId) {
        this.startChapterId = startChapterId;
    }

    public CartoonReadHelper getReadHelper() {
        return readHelper;
    }

    public ArrayList<ChapterInfo> getChapterList() {
        return LoadChapterListTask.toChapterInfos(readHelper == null ? null : readHelper.getChapterInfos());
    }

    /** A message for the user about a failed load. */
    public String getErrorMessage(Exception e) {
        if (!NetworkUtil.isAvailable(getContext()) || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
            return "网络不好,请检查网络设置";
        }
        return e == null || e.getMessage() == null ? "加载失败" : e.getMessage();
    }
}
