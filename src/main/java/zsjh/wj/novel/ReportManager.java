/*
 * Runs the reader's background network work on one single-thread executor, so the chapter and ad
 * downloads queued through the singleton run one at a time, in submission order. Chapter tasks
 * fetch each uncached chapter, store it through CollBookManager and update the progress fields of
 * the shared DownloadTaskBean as they go. Ad downloads send report URLs around a file download
 * into the cache directory. Reading-task counts are written straight to SpUtils on the calling
 * thread.
 */
package zsjh.wj.novel;

import com.pelverix.base.SupperApplication;
import com.pelverix.net.ServerHost;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import zsjh.wj.novel.event.StringFieldsHolder;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.DownloadTaskBean;
import zsjh.wj.novel.model.bean.TaskJumpBean;
import zsjh.wj.novel.model.local.CollBookManager;
import zsjh.wj.novel.utils.ChapterCacheUtils;
import zsjh.wj.novel.utils.HttpClient;
import zsjh.wj.novel.utils.LogUtils;
import zsjh.wj.novel.utils.SpUtils;

/**
 * Background work of the reader, one task at a time: chapter downloads of a book (into the text
 * cache), ad app downloads with their reports, and the reading-task events.
 */
public class ReportManager {
    /**
     * Status values written into DownloadTaskBean: WAIT when queued, LOADING while running, then
     * ERROR or FINISH. PAUSE is not set anywhere in this class.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_WAIT = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_FINISH = 5;
    private static ReportManager instance;
    /**
     * One worker thread, so a long chapter download delays any app download queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportManager() {
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /** Queues the download of every chapter of the task's book that is not cached yet. */
    public void addTask(final DownloadTaskBean task) {
        // Set on the calling thread before queuing, so observers see WAIT until the worker picks
        // up the task.
        task.setStatus(STATUS_WAIT);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadChapters(task);
            }
        });
    }

    /** Counts a finished reading task (by id) in the preferences. */
    public void addTask(TaskJumpBean task) {
        // One counter per id; for example id 7 uses "task_done_7", which goes 0, 1, 2 over
        // successive calls.
        String key = "task_done_" + task.getId();
        SpUtils.getInstance().putInt(key, SpUtils.getInstance().getInt(key, 0) + 1);
    }

    /**
     * Downloads an app: first = download URL, second = download-start report, third =
     * download-end report, fourth = install report (sent once the file is stored).
     */
    public void startDownload(final StringFieldsHolder holder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The start report is sent even if the download then fails; the end and install
                // reports are sent only after a successful download.
                report(holder.getSecondText());
                if (download(holder.getFirstText())) {
                    report(holder.getThirdText());
                    report(holder.getFourthText());
                }
            }
        });
    }

    private void downloadChapters(DownloadTaskBean task) {
        task.setStatus(STATUS_LOADING);
        List<BookChapterBean> chapters = task.getBookChapters();
        long size = 0;
        boolean failed = false;
        // A failed chapter is skipped with continue, so its progress and size are not counted, and
        // the loop goes on to the next one.
        for (int i = 0; i < chapters.size(); i++) {
            BookChapterBean chapter = chapters.get(i);
            // Already-cached chapters are not fetched again but still count toward size and
            // progress.
            if (!ChapterCacheUtils.isChapterCached(task.getBookId(), chapter.getTitle())) {
                try {
                    Request request = new Request.Builder().url(ApiUrls.getChapterContentUrl(chapter.getLink())).build();
                    try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
                        JSONObject object = new JSONObject(response.body().string());
                        JSONObject c = object.optJSONObject("chapter");
                        // The body must have ok true and a chapter object; otherwise the chapter
                        // is marked failed. A missing body field is stored as "".
                        if (!object.optBoolean("ok") || c == null) {
                            failed = true;
                            continue;
                        }
                        CollBookManager.getInstance().saveChapterInfo(task.getBookId(), chapter.getTitle(), c.optString("body"));
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                    failed = true;
                    continue;
                }
            }
            // size is the running total of cached file bytes; for example files of 3000 and 4000
            // bytes give 7000 after i = 1, with currentChapter 2.
            size += ChapterCacheUtils.getChapterFile(task.getBookId(), chapter.getTitle()).length();
            task.setCurrentChapter(i + 1);
            task.setSize(size);
        }
        // A single failed chapter makes the whole task ERROR, even though every other chapter was
        // saved.
        task.setStatus(failed ? STATUS_ERROR : STATUS_FINISH);
    }

    private void report(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        // "{dev_time}" becomes the current time in whole seconds; for example 12345678 ms gives
        // "12345".
        url = url.replace("{dev_time}", String.valueOf(System.currentTimeMillis() / 1000));
        // The URL goes through ServerHost.rewrite first. The body is read and discarded, and
        // failures are only logged, so the caller's sequence continues.
        try (Response response = HttpClient.getInstance().getClient()
                .newCall(new Request.Builder().url(ServerHost.rewrite(url)).build()).execute()) {
            response.body().string();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private boolean download(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // The external cache dir is used if it exists; otherwise the internal cache dir is used.
        File dir = new File(SupperApplication.getContext().getExternalCacheDir() != null
                ? SupperApplication.getContext().getExternalCacheDir() : SupperApplication.getContext().getCacheDir(), "download");
        dir.mkdirs();
        // The name is the last path segment without its query, so ".../a/b.apk?x=1" gives "b.apk".
        // A URL ending in "/" gives "app.apk", and the same name overwrites the earlier file.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        if (name.length() == 0) {
            name = "app.apk";
        }
        try (Response response = HttpClient.getInstance().getClient()
                .newCall(new Request.Builder().url(ServerHost.rewrite(url)).build()).execute()) {
            // A non-2xx response returns false before any file is created.
            if (!response.isSuccessful()) {
                return false;
            }
            InputStream in = response.body().byteStream();
            // The output stream is closed in finally, and the body closes with the response. An
            // error during the copy leaves a partial file and returns false through the catch.
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }
}
