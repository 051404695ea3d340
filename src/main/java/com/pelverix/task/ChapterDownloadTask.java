/*
 * Downloads one online chapter's content and then each of its images, using a locally cached JSON
 * file when a usable one exists. sendDownloadEvent and sendDownloadEventWithFlag pack the user ID,
 * chapter ID, book ID, chapter info and book format into a TaskEvent for this class. The task
 * service later runs doInBackground, which calls downloadChapter. downloadChapter tries the cache,
 * otherwise fetches from BookApi and caches valid content, then downloads every listed image into
 * the book's image directory and returns the chapter info it was given.
 */
package com.pelverix.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.Book;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.PathUtil;
import com.pelverix.api.BookApi;
import com.pelverix.util.UrlUtil;
import com.pelverix.util.BookUrlUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节下载
 *
 */
public class ChapterDownloadTask extends Task {

    @Override
    protected Object doInBackground() throws Exception {
        return downloadChapter();
    }

    /**
     * Reads params "uid", "cid", "book_id", "oci" and "bf"; oci must not be null because its ID
     * builds the cache path.
     */
    protected OnLineChapterInfo downloadChapter() throws Exception {
        String uid = (String) getParams().get("uid");
        String cid = (String) getParams().get("cid");
        String book_id = (String) getParams().get("book_id");
        OnLineChapterInfo oci = (OnLineChapterInfo) getParams().get("oci");
        String bf = (String) getParams().get("bf");
        List<Cartoon> cartoonList = null;
        String chapterPath = PathUtil.getChapterFilePath(book_id, oci.getId());
        File chapterFile = new File(chapterPath);
        // A cache file counts only if it is a regular file longer than 10 bytes; anything smaller
        // is treated as absent.
        boolean isChapterFileCached = chapterFile.exists() && chapterFile.isFile() && chapterFile.length() > 10;
        if (isChapterFileCached) {
            // A read or parse failure is only logged; it and an empty list both fall through to
            // the network below.
            try {
                String chapterText = IOUtil.getFileForText(chapterPath);
                if (StringUtil.isNotEmpty(chapterText)) {
                    cartoonList = GsonUtil.getGson().fromJson(chapterText, new TypeToken<List<Cartoon>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cartoonList == null || cartoonList.size() == 0) {//从网络加载
            BookApi bookApi = new BookApi();
            OnLineChapterContent content = null;
            // API exceptions are only logged; a null or empty content then raises the
            // chapter-named exception below, so every network problem ends as that one failure.
            try {
                Map<String, String> headParams = UrlUtil.getHeaderParams(null);
                content = bookApi.getChapterContent(book_id, uid, cid, headParams, bf);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (content == null || StringUtil.isEmpty(content.getContent())) {
                throw new Exception("章节" + oci.getName() + "下载失败");
            }
            // Content is written to the cache path only when ChapterStatusCodes accepts it, so
            // rejected payloads are not cached; a save failure is logged and the download
            // continues.
            try {
                boolean isDownloadSuccess = ChapterStatusCodes.isValidContent(content.getContent());
                if (isDownloadSuccess) {
                    IOUtil.saveFileForText(chapterPath, content.getContent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The image list comes from the response object whether or not the content was cached.
            cartoonList = content.getCartoonList();
        }
        if (cartoonList != null && cartoonList.size() > 0) {
            int cLen = cartoonList.size();
            String imageUrl = PathUtil.getCartoonImageDir(book_id);
            // Images are fetched one after another on this thread, each saved under a name derived
            // from its URL plus the suffix "_jpgx".
            for (int i = 0; i < cLen; i++) {
                Cartoon c = cartoonList.get(i);
                String url = c.getUrl();
                String name = BookUrlUtil.toFileName(url);
                name = name + "_jpgx";
                DownloadFileTask.downloadFile(url, imageUrl + name);
            }
        }
        // The chapter info passed in is returned, not anything built from the download.
        return oci;
    }

    /**
     * Does nothing for a null book. The task ID is "<bookId>_<chapterId>", and the operator flags
     * 6 gain bit 0x10 when a callback is given (6 | 0x10 = 22). There are no retries.
     */
    public static <T> void sendDownloadEvent(MessageSendListener listener, IWatcherCallback<T> callback, OnLineChapterInfo oci, String uid, Book book) {
        if (book == null) {
            return;
        }
        String book_id = book.getBookID();
        String bf = book.getBookFormat();
        String name = oci.getName();
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        event.setTaskId(book_id + "_" + oci.getId());
        event.setTaskName(name);
        event.setClazz(ChapterDownloadTask.class);
        event.setOperatorFlags(6);
        if (callback != null) {
            event.setOperatorFlags(event.getOperatorFlags() | 0x10);
        }
        event.setTaskFlags(16);
        Map<String, Serializable> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", oci.getId());
        params.put("book_id", book_id);
        params.put("oci", oci);
        params.put("bf", bf);
        event.setParams((HashMap<String, Serializable>) params);
        event.setMaxRetryCount(0);
        event.setWatcher(callback);
        listener.sendEvent(event);
    }

    /**
     * Works like sendDownloadEvent except that "_true" or "_false" is appended to the task ID. The
     * same chapter can therefore be queued as two distinct tasks; the flag itself is not put in
     * the params.
     */
    public static <T> void sendDownloadEventWithFlag(MessageSendListener listener, IWatcherCallback<T> callback, OnLineChapterInfo oci, String uid, Book book,boolean sameChapterFlag) {
        if (book == null) {
            return;
        }
        String book_id = book.getBookID();
        String bf = book.getBookFormat();
        String name = oci.getName();
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        event.setTaskId(book_id + "_" + oci.getId()+"_"+sameChapterFlag);
        event.setTaskName(name);
        event.setClazz(ChapterDownloadTask.class);
        event.setOperatorFlags(6);
        if (callback != null) {
            event.setOperatorFlags(event.getOperatorFlags() | 0x10);
        }
        event.setTaskFlags(16);
        Map<String, Serializable> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", oci.getId());
        params.put("book_id", book_id);
        params.put("oci", oci);
        params.put("bf", bf);
        event.setParams((HashMap<String, Serializable>) params);
        event.setMaxRetryCount(0);
        event.setWatcher(callback);
        listener.sendEvent(event);
    }
}
