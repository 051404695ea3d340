package com.pelverix.core;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.DownloadFileTask;
import com.pelverix.util.BookUrlUtil;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Downloads one comic page picture into the book's picture directory (the name the chapter download
 * uses: the url's file name plus "_jpgx"), unless it is there already, and counts the latch down.
 */
public class ChapterImageDownloadTask implements Runnable {

    private final String url;
    private final String bookId;
    private final CountDownLatch latch;

    public ChapterImageDownloadTask(String url, String bookId, CountDownLatch latch) {
        this.url = url;
        this.bookId = bookId;
        this.latch = latch;
    }

    /** Where the picture of this url is kept for this book. */
    public static String getImagePath(String bookId, String url) {
        return PathUtil.getCartoonImageDir(bookId) + BookUrlUtil.toFileName(url) + "_jpgx";
    }

    @Override
    public void run() {
        try {
            if (url != null && url.length() > 0) {
                String path = getImagePath(bookId, url);
                File f = new File(path);
                if (!f.isFile() || f.length() == 0) {
                    DownloadFileTask.downloadFile(url, path);
                }
            }
        } catch (Exception e) {
            LogUtil.e("ChapterImageDownloadTask", "download failed: " + url, e);
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
