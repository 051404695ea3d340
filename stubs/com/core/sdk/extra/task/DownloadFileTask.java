// Replaces the in-house com.core.sdk framework: a TaskService task that downloads a URL to a file.
package com.core.sdk.extra.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Params: "url", "save_path", optional "size" (expected bytes, used when the server sends no
 * length). The task id is MD5(url). The result given to onSuccess(taskId, result) is the save path
 * (a String). Progress reports current/total bytes and scale in percent.
 */
public class DownloadFileTask extends Task {

    public interface ProgressCallback {
        void onProgress(long current, long total);
    }

    @Override
    protected Object doInBackground() throws Exception {
        String url = (String) getParams().get("url");
        String savePath = (String) getParams().get("save_path");
        Serializable size = getParams().get("size");
        final long expected = size instanceof Integer ? (Integer) size : 0;
        final int[] last = {-1};
        download(url, savePath, new ProgressCallback() {
            @Override
            public void onProgress(long current, long total) {
                long all = total > 0 ? total : expected;
                int scale = all > 0 ? (int) (current * 100 / all) : 0;
                if (scale == last[0]) {
                    return;
                }
                last[0] = scale;
                Progress p = new Progress();
                p.setCurrent((int) current);
                p.setTotal((int) all);
                p.setScale(Math.min(scale, 100));
                setProgress(p);
            }
        });
        return savePath;
    }

    /** Queues a download on TaskService; returns the task id (MD5 of the url). */
    public static String createTask(MessageSendListener sender, IWatcherCallback watcher, String url, String savePath) {
        return createTask(sender, watcher, url, savePath, 0);
    }

    public static String createTask(MessageSendListener sender, IWatcherCallback watcher, String url, String savePath, int size) {
        String id = MD5Util.toMd5(url);
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("url", url);
        params.put("save_path", savePath);
        params.put("size", size);
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        event.setTaskId(id);
        event.setTaskName(StringUtil.getFileName(savePath));
        event.setClazz(DownloadFileTask.class);
        event.setParams(params);
        event.setMaxRetryCount(0);
        event.setWatcher(watcher);
        if (sender != null) {
            sender.sendEvent(event);
        } else {
            TaskService.start(event);
        }
        return id;
    }

    /** Downloads at once on the calling thread; a non-empty file already at the path is kept. */
    public static void downloadFile(String url, String path) throws Exception {
        File f = new File(path);
        if (f.isFile() && f.length() > 0) {
            return;
        }
        download(url, path, null);
    }

    /** Downloads to path + ".tmp" and renames it over path when complete. */
    public static void download(String url, String path, ProgressCallback cb) throws IOException {
        if (StringUtil.isEmpty(url)) {
            throw new IOException("empty url");
        }
        File target = new File(path);
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(path + ".tmp");
        Response resp = OKHttpUtil.execute(new Request.Builder().url(url).get().build(), null);
        try {
            if (!resp.isSuccessful()) {
                throw new IOException("HTTP " + resp.code() + " for " + url);
            }
            ResponseBody body = resp.body();
            if (body == null) {
                throw new IOException("no body for " + url);
            }
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(tmp);
            long current = 0;
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    current += n;
                    if (cb != null) {
                        cb.onProgress(current, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && current != total) {
                throw new IOException("incomplete download of " + url);
            }
        } catch (RuntimeException e) {
            tmp.delete();
            throw new IOException(e.getMessage(), e);
        } catch (IOException e) {
            tmp.delete();
            throw e;
        } finally {
            resp.close();
        }
        if (target.exists()) {
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot move download to " + path);
        }
    }
}
