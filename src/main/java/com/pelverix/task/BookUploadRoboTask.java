/*
 * Uploads a local book file to the server as a multipart POST and reports progress through the
 * task framework. It skips the network when a per-user marker file shows the same file was already
 * sent. sendUploadEvent packs the file path, title, description, author, Book and logged-in user
 * ID into a params map and posts a TaskEvent naming this class. The task service later runs
 * doInBackground, which calls upload to read those params back and hash the file. The user ID plus
 * hash locate the marker, which is written with the book title on a marker hit or a successful
 * upload.
 */
package com.pelverix.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.model.Book;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.UrlUtil;
import com.pelverix.net.ProgressListener;
import com.pelverix.net.ProgressRequestBody;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BookUploadRoboTask extends Task {

    /**
     * Volatile so that the Book resolved lazily by getBook on one thread is visible on others;
     * upload also overwrites it from the params on each run.
     */
    private volatile Book book;

    /**
     * Last whole percentage passed to setProgress; it starts at 0, so a callback at 0% is dropped.
     */
    int lastScale = 0;

    @Override
    protected Object doInBackground() throws Exception {
        return upload();
    }

    /**
     * Exposes the Book this upload belongs to as the task's extra info.
     */
    @Override
    public Object getExtraInfo() {
        return getBook();
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.upload;
    }

    /**
     * On first call pulls the Book from the "my_book" param and caches it; returns null while
     * params are absent or lack that key.
     */
    public Book getBook() {
        if (book == null) {
            HashMap<String, Serializable> map = getParams();
            if (map != null) {
                book = (Book) map.get("my_book");
            }
        }
        return book;
    }

    /**
     * Builds and sends the upload request from the task params and returns the parsed Result,
     * where status "1" means success; "file_path" must be present for the File to be built.
     */
    protected Result<String> upload() throws Exception {
        Map<String, String> comParamsMap = UrlUtil.getCommonParams();
        HashMap<String, String> extraParamsMap = new HashMap<>();

        HashMap<String, Serializable> map = getParams();
        if (map != null) {
            book = (Book) map.get("my_book");
        }

        // Every param except the file path and the Book becomes an extra form field, so each
        // remaining value must be a String or the cast throws ClassCastException.
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (key.equals("file_path")) {
                    continue;
                }
                if (key.equals("my_book")) {
                    continue;
                }
                extraParamsMap.put(key, (String) map.get(key));
            }
        }

        String bookFilePath = (String) getParams().get("file_path");

        File bookFile = new File(bookFilePath);

        String uploadBookUser = (String) getParams().get("bookUploadedUserID");
        // The MD5 of the file contents is used both as the marker file name and as the "md5" form
        // field.
        String bookMD5 = MD5Util.toMd5(bookFile);

        String savePath = "";

        // With no logged-in user ID no marker is checked or written, so every upload goes to the
        // network.
        if (StringUtil.isNotEmpty(uploadBookUser)) {
            savePath = buildBookFilePath(uploadBookUser, bookMD5);
            // a marker file exists when this user has already uploaded the same file
            boolean isBookUploaded = IOUtil.fileExist(savePath);
            if (isBookUploaded) {
                // The short-circuit result copies a server success: status "1", empty return JSON
                // and the current app version; the marker is rewritten with the title.
                Result<String> result = new Result<>();
                result.setStatus("1");
                result.setMessage("success");
                result.setReturnJSON("");
                result.setVer(SettingService.getVersionName());
                saveTextToFilePath(savePath, (String) getParams().get("bookTitle"));
                return result;
            }
        }

        comParamsMap.put("md5", bookMD5);
        // putAll runs after "md5" is set, so a caller param with the same key replaces the hash.
        comParamsMap.putAll(extraParamsMap);

        // The file is sent as the octet-stream part "fileData" under its own name; each common and
        // extra param follows as a text part.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bookFile);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileData", bookFile.getName(), body);
        Set<String> comParamKeys = comParamsMap.keySet();
        for (String comParamsKey : comParamKeys) {
            builder.addFormDataPart(comParamsKey, comParamsMap.get(comParamsKey));
        }
        String uploadBookLink = UrlUtil.getApiUrl("BookUpLoad");
        Request.Builder requestBuilder = new Request.Builder()
                .url(uploadBookLink)
                .post(new ProgressRequestBody(builder.build(), new ProgressListener() {
                    @Override
                    public void onProgress(long current, long total, File file) {
                        onUploadProgress(current, total);
                    }
                }, bookFile));
        Map<String, String> headerMap = UrlUtil.getHeaders(null);
        Set<String> headerMapKeys = headerMap.keySet();
        for (String headerMapKey : headerMapKeys) {
            requestBuilder.addHeader(headerMapKey, headerMap.get(headerMapKey));
        }
        Request request = requestBuilder.build();
        Response response = OKHttpUtil.execute(request, null);
        // The anonymous TypeToken subclass keeps the generic Result<String> type for
        // DefaultHandler to parse the response into.
        Result<String> result = (Result<String>) DefaultHandler.getDefaultInstance().handResposne(response, new TypeToken<Result<String>>() {
        }.getType());
        // The marker is written only on status "1" and a known user, the same case in which
        // savePath was built.
        if (result.getStatus().equals("1") && StringUtil.isNotEmpty(uploadBookUser)) {
            saveTextToFilePath(savePath, (String) getParams().get("bookTitle"));
        }
        return result;
    }

    /**
     * Marker write failures are swallowed so they never turn a finished upload into a task
     * failure.
     */
    private void saveTextToFilePath(String filePath, String text) {
        try {
            FileUtil.saveTextToFilePath(filePath, text);
        } catch (Exception e) {
        }
    }

    private String buildBookFilePath(String userId, String bookMD5) {
        // Parts are joined directly, e.g. user "42" and hash "ab12" give the record dir followed
        // by "42/ab12", so the directory value must end with a separator.
        return PathUtil.getUploadedRecordDir() + userId + "/" + bookMD5;
    }

    /**
     * Turns byte counts into a truncated percentage, e.g. current 512 of total 2048 gives 25.0 and
     * so 25. setProgress runs only when that value differs from lastScale, so a large file raises
     * at most about one update per percent rather than one per written chunk.
     */
    private void onUploadProgress(long current, long total) {
        Progress progress = new Progress();
        progress.setTaskId(this.getId());
        progress.setTaskType(this.getTaskType());
        progress.setCurrent(Long.valueOf(current).intValue());
        progress.setTotal(Long.valueOf(total).intValue());
        double per = progress.getCurrent() * 100d / progress.getTotal();
        int scale = (int) per;
        progress.setScale(scale);
        if (scale == lastScale) {
            return;
        }
        lastScale = scale;
        setProgress(progress);
    }

    /**
     * Prefers the book's stored file and falls back to its temporary import path; when neither
     * exists it shows a toast and sends no event.
     */
    public static <T> void sendUploadEvent(MessageSendListener listener, IWatcherCallback<T> callback, Book book) {
        HashMap<String, Serializable> params = new HashMap<>();
        File f = null;
        String bookFilePath = PathUtil.getBookFilePath(book);
        String chapterPath = book.getTmpImportFilePath();
        if (IOUtil.fileExist(bookFilePath)) {
            f = new File(bookFilePath);
        } else if (IOUtil.fileExist(chapterPath)) {
            f = new File(chapterPath);
        }
        if (f == null) {
            ToastUtil.show(SupperApplication.getInstance(), "文件不存在");
            return;
        }
        String bookTitle = book.getBookTitle();
        // An empty title falls back to the chosen file's name, which also appears in the task
        // name.
        if (StringUtil.isEmpty(bookTitle)) {
            bookTitle = f.getName();
        }
        params.put("bookTitle", bookTitle);
        params.put("bookDesc", book.getBookDesc());
        params.put("bookAuthor", book.getBookAuthor());
        params.put("my_book", book);
        User user = UserUtil.getLoginUser();
        if (user != null) {
            // The user ID is added only when someone is logged in; this is what enables the marker
            // check in upload.
            params.put("bookUploadedUserID", user.getUserID());
        }
        params.put("file_path", f.getAbsolutePath());
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        // The book ID is the task ID, and the task is not retried since the max retry count is 0.
        event.setTaskId(book.getBookID());
        event.setTaskName("上传-" + bookTitle);
        event.setClazz(BookUploadRoboTask.class);
        event.setOperatorFlags(22);
        event.setTaskFlags(16);
        event.setParams(params);
        event.setMaxRetryCount(0);
        event.setWatcher(callback);
        listener.sendEvent(event);
    }
}
