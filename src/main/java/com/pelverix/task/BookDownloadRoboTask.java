package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.pelverix.model.Book;
import com.pelverix.net.ServerHost;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a book for the shelf (TaskService task): its info from the server, its cover and, for a free text
 * book, its whole text file. The result is the book.
 */
public class BookDownloadRoboTask extends Task {

    public BookDownloadRoboTask() {
    }

    @Override
    protected Object doInBackground() throws Exception {
        Book book = (Book) getParams().get("book");
        Progress p = new Progress();
        p.setTaskId(getId());
        p.setLogMsg("获取书籍信息");
        p.setScale(10);
        setProgress(p);
        Book fresh = fetchBookInfo(book);
        if (fresh != null) {
            book = fresh;
        }
        String cover = book.getGenericBookCoverURL();
        if (cover != null && cover.length() > 0) {
            try {
                DownloadFileTask.downloadFile(cover, PathUtil.getCoverPath(book));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        p.setLogMsg("下载中");
        p.setScale(50);
        setProgress(p);
        if (!book.isCartoonBook() && book.getBookScore() <= 0) {
            String path = PathUtil.getBookFilePath(book);
            File f = new File(path);
            if (!f.exists() || f.length() == 0) {
                DownloadFileTask.downloadFile(ServerHost.url("/files/book/" + book.getBookID() + ".txt"), path);
            }
        }
        if (ShelfStore.getBook(book.getBookID()) == null) {
            ShelfStore.saveBook(book);
        }
        p.setLogMsg("下载完成");
        p.setScale(100);
        setProgress(p);
        return book;
    }

    /** The server's data of a book (null when the server does not know it); the shelf copy is updated. */
    public static Book fetchBookInfo(Book book) throws Exception {
        if (book == null || book.getBookID() == null) {
            return null;
        }
        List<Book> books = ShelfStore.fetchBooks(Collections.singletonList(book.getBookID()));
        if (books.isEmpty()) {
            return null;
        }
        Book fresh = books.get(0);
        Book local = ShelfStore.getBook(book.getBookID());
        if (local != null) {
            fresh.setGroupId(local.getGroupId());
            ShelfStore.saveBook(fresh);
        }
        return fresh;
    }

    /** Queues the download of a book; the watcher hears its progress and gets the book. Returns the task id. */
    public static <T> String start(Context context, IWatcherCallback<T> watcher, Book book) {
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        String id = "book_" + book.getBookID();
        event.setTaskId(id);
        event.setTaskName(book.getBookTitle());
        event.setClazz(BookDownloadRoboTask.class);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put("book", book);
        event.setParams(params);
        event.setMaxRetryCount(0);
        event.setWatcher(watcher);
        if (context instanceof MessageSendListener) {
            ((MessageSendListener) context).sendEvent(event);
        } else {
            TaskService.start(event);
        }
        return id;
    }
}
