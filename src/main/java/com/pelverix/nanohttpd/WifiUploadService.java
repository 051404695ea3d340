/*
 * Runs an embedded NanoHTTPD web server so that a browser on the same Wi-Fi network can upload
 * files to the device, list, download and delete shelf books, and delete uploaded files. The
 * static start calls record the calling screen as a weakly held listener. They then start the
 * server on a worker thread, on the first free port from 8090, and send that screen an event with
 * the outcome and the address. The Android service part only keeps the app running and stops the
 * server when it is destroyed. UploadServer answers requests on NanoHTTPD's own threads, asks the
 * listener for book data and folders, and posts every change notification to the main thread.
 */
package com.pelverix.nanohttpd;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Wi-Fi transfer: a small web server (NanoHTTPD) on the device. Its page (GET /) has an upload form and lists
 * the shelf books of the listening screen (download and delete each) and the files uploaded so far (delete);
 * a file posted to /upload is saved (the screen's upload folder and name, else the app's upload folder) and
 * handed to the screen (the shelf imports a .txt as a book, the font screen copies a font).
 * GET /books gives the book list as JSON, /download?book_id= a book's file, /delete?book_id= deletes a book,
 * /deletefile?fn= deletes an uploaded file.
 * start/startUpload start it and tell the screen the address (EVENT_TYPE_32 for the font screen,
 * EVENT_WIFI_SERVICE_STATE for the shelf, extras "started" and "url"); the service keeps the app
 * alive while it runs.
 */
public class WifiUploadService extends Service {

    /**
     * Used both as the log tag and as the name of the start-up thread.
     */
    private static final String TAG = "WifiUploadService";
    /**
     * First port tried; startServer moves up one port at a time when a bind fails, so the server
     * ends up on a port from 8090 to 8099.
     */
    private static final int FIRST_PORT = 8090;

    /**
     * The one server shared by all the static methods; every read and write of it happens inside a
     * synchronized static method. It is null before the first start and after stopServer.
     */
    private static UploadServer server;
    /**
     * Held weakly so that a screen closed without calling stop can still be collected; listener()
     * and checkService treat a cleared reference as no screen.
     */
    private static WeakReference<WifiUploadListener> listenerRef;
    /**
     * Main-thread handler; listener callbacks are posted here because serve runs on NanoHTTPD's
     * request threads, not on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------- the Android service shell

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; screens control the server through the static methods.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done per start; NOT_STICKY means the system does not recreate the service,
        // and so does not bring the server back, after it kills the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the server too when the service is destroyed, so the server does not keep running
        // after the service part is gone.
        stopServer();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- statics the screens call

    /** From the font screen: answers with EVENT_TYPE_32. */
    public static void start(WifiUploadListener listener, Context context) {
        begin(listener, context, SettingService.EVENT_TYPE_32);
    }

    /** From the shelf: answers with EVENT_WIFI_SERVICE_STATE. */
    public static void startUpload(WifiUploadListener listener, Context context) {
        begin(listener, context, SettingService.EVENT_WIFI_SERVICE_STATE);
    }

    public static void stop(Context context) {
        // The server is stopped directly, before stopService, so it ends even if the service never
        // started; onDestroy then finds server null and does nothing.
        stopServer();
        if (context != null) {
            context.stopService(new Intent(context, WifiUploadService.class));
        }
    }

    public static void stopUpload(Context context) {
        stop(context);
    }

    public static synchronized boolean isRunning() {
        // A server object that has stopped on its own counts as not running, so the next
        // startServer replaces it.
        return server != null && server.isAlive();
    }

    /** Stops a server whose screen has gone (closed, or a fragment no longer shown). */
    public static void checkService(Context context) {
        // Nothing to check while no server is up.
        if (!isRunning()) {
            return;
        }
        WifiUploadListener l = listenerRef == null ? null : listenerRef.get();
        // A listener counts as gone when it has been collected, when it is an Activity that is
        // finishing, or when it is a support Fragment that is not visible. A listener of any other
        // type is kept for as long as it is reachable.
        boolean gone = l == null
                || (l instanceof Activity && ((Activity) l).isFinishing())
                || (l instanceof Fragment && !((Fragment) l).isVisible());
        if (gone) {
            stop(context);
        }
    }

    public static synchronized String getAddress(Context context) {
        return server == null ? null : "http://" + wifiIp(context) + ":" + server.getListeningPort() + "/";
    }

    private static void begin(final WifiUploadListener listener, final Context context, final int what) {
        // Replaces any earlier listener, so the latest screen gets all callbacks and page data
        // even when the server was already running.
        listenerRef = new WeakReference<WifiUploadListener>(listener);
        // The application context is used for the thread and for the service start, so the
        // screen's own context is not held by either.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The server is started away from the caller's thread, and the outcome reaches the screen
        // later as an event rather than as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns true at once when a server is already alive, so a repeated start only
                // sends the address again.
                boolean ok = startServer();
                HashMap<String, String> extra = new HashMap<String, String>();
                // All extras are strings: "started" is "true" or "false", and "url" is added only
                // when the start succeeded.
                extra.put("started", String.valueOf(ok));
                if (ok) {
                    extra.put("url", getAddress(app));
                }
                // The event is addressed to the listener's class name, and what is the event type
                // that screen waits for.
                BaseEvent event = new BaseEvent(new Location(listener.getClass().getName()), what);
                event.setExtra(extra);
                BaseApplication.getDefaultMessageSender().sendEvent(event);
            }
        }, TAG).start();
        try {
            // The service only keeps the app alive while the server works; if starting it fails,
            // the failure is logged and the server keeps running.
            app.startService(new Intent(app, WifiUploadService.class));
        } catch (Exception e) {
            LogUtil.e(TAG, "service: " + e);
        }
    }

    private static synchronized boolean startServer() {
        if (isRunning()) {
            return true;
        }
        // Ten ports are tried, 8090 through 8099. A port whose start throws IOException is logged
        // and skipped, and false is returned only when all ten fail.
        for (int port = FIRST_PORT; port < FIRST_PORT + 10; port++) {
            UploadServer s = new UploadServer(port);
            try {
                // The second argument false means the server's threads are not daemon threads;
                // SOCKET_READ_TIMEOUT is NanoHTTPD's own read timeout for each client socket.
                s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
                // Stored only after a successful start, so server never holds an instance that
                // failed to bind.
                server = s;
                return true;
            } catch (IOException e) {
                LogUtil.e(TAG, "port " + port + ": " + e);
            }
        }
        return false;
    }

    private static synchronized void stopServer() {
        if (server != null) {
            // Set to null after stopping, so isRunning and getAddress report no server and the
            // next start creates a fresh one.
            server.stop();
            server = null;
        }
    }

    private static String wifiIp(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // getIpAddress gives 0 when there is no Wi-Fi connection; that case and any exception
            // fall back to the loopback address.
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "ip: " + e);
        }
        return "127.0.0.1";
    }

    private static WifiUploadListener listener() {
        // May return null at any moment once the screen has been collected, so every caller in the
        // server checks for null.
        return listenerRef == null ? null : listenerRef.get();
    }

    // ---------------------------------------------------------------- the web server

    static class UploadServer extends NanoHTTPD {

        UploadServer(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String uri = session.getUri();
            try {
                // Only a POST to /upload counts as an upload; a GET to /upload falls through to
                // the not-found answer.
                if ("/upload".equals(uri) && Method.POST.equals(session.getMethod())) {
                    return upload(session);
                }
                if ("/delete".equals(uri)) {
                    if (Method.POST.equals(session.getMethod())) {
                        // The page's delete forms send POST requests, and parsing the body puts
                        // their fields into getParms. A GET request carries book_id in the query
                        // string instead.
                        session.parseBody(new HashMap<String, String>());
                    }
                    return delete(session.getParms().get("book_id"));
                }
                if ("/deletefile".equals(uri)) {
                    if (Method.POST.equals(session.getMethod())) {
                        session.parseBody(new HashMap<String, String>());
                    }
                    return deleteFile(session.getParms().get("fn"));
                }
                if ("/download".equals(uri)) {
                    return download(session.getParms().get("book_id"));
                }
                if ("/books".equals(uri)) {
                    WifiUploadListener l = listener();
                    // With no listener, or with no list from it, the answer is an empty JSON array
                    // rather than an error.
                    String json = l == null ? null : l.getBookListJson();
                    return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json == null ? "[]" : json);
                }
                if ("/".equals(uri) || "/index.html".equals(uri)) {
                    return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page(null));
                }
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            } catch (Exception e) {
                LogUtil.e(TAG, "serve " + uri + ": " + e);
                // Any exception from a handler, including a book list that is not valid JSON while
                // a page is built, becomes a 500 response whose body is the exception text.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private Response upload(IHTTPSession session) throws Exception {
            // parseBody fills this with the temporary file path of each uploaded field.
            Map<String, String> files = new HashMap<String, String>();
            // NanoHTTPD reads the part headers (the file name) in the charset of the content type, US-ASCII
            // when none is given, as browsers do: their names are UTF-8.
            String type = session.getHeaders().get("content-type");
            if (type != null && !type.toLowerCase(Locale.US).contains("charset")) {
                session.getHeaders().put("content-type", type + "; charset=UTF-8");
            }
            session.parseBody(files);
            // The temporary file of the field "file" comes from the files map, while its original
            // file name comes from the parameters. If either is missing, the answer is a 400 page.
            String tmp = files.get("file");
            String name = session.getParms().get("file");
            if (tmp == null || name == null || name.length() == 0) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html; charset=utf-8", page("没有收到文件"));
            }
            // Strips any client-side folder, e.g. C:\books\a.txt becomes a.txt; both / and \ count
            // as separators.
            int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            final String fn = cut >= 0 ? name.substring(cut + 1) : name;
            final WifiUploadListener l = listener();
            // The screen may choose the name to save under; a null or empty name keeps the
            // uploaded one.
            String saveName = l == null ? null : l.getUploadFileName(fn);
            final File dest = new File(uploadDir(), saveName == null || saveName.length() == 0 ? fn : saveName);
            // Copies the bytes of NanoHTTPD's temporary file into the destination in the upload
            // folder.
            IOUtil.saveFileForInputStream(dest.getPath(), new FileInputStream(tmp));
            if (l != null) {
                // The callback runs on the main thread, possibly after the response has been sent,
                // and gets both the uploaded name and the saved absolute path, whose file names
                // can differ.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFileUploaded(fn, dest.getAbsolutePath());
                    }
                });
            }
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page("已上传：" + fn));
        }

        private static File uploadDir() {
            WifiUploadListener l = listener();
            String path = l == null ? null : l.getUploadPath();
            // The screen's folder is used when it gives one; otherwise the app's default upload
            // folder.
            File dir = new File(path == null || path.length() == 0 ? PathUtil.getUploadedRecordDir() : path);
            // Created on every call, so saving and listing also work the first time the folder is
            // used.
            dir.mkdirs();
            return dir;
        }

        private Response deleteFile(final String fn) {
            // Only a bare file name is accepted, which keeps the deletion inside the upload
            // folder; a null or empty name, or one containing a separator, gives a 400 page.
            if (fn == null || fn.length() == 0 || fn.contains("/") || fn.contains("\\")) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html; charset=utf-8", page("参数错误"));
            }
            // The result of delete is ignored: the listener is told and the OK page is shown even
            // when no such file existed.
            new File(uploadDir(), fn).delete();
            final WifiUploadListener l = listener();
            if (l != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFileDeleted(fn);
                    }
                });
            }
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page("已删除：" + fn));
        }

        private Response download(String bookId) throws IOException {
            WifiUploadListener l = listener();
            // The listener maps a book id to a file path. No listener, no id, no path, or a path
            // that is not a regular file all lead to a 404.
            String path = l == null || bookId == null ? null : l.getBookFilePath(bookId);
            File f = path == null ? null : new File(path);
            if (f == null || !f.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
            // The file is streamed with its length given up front, so the response carries a known
            // content length.
            Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
            // attachment makes the browser save the file under the book file's own name instead of
            // showing it.
            r.addHeader("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
            return r;
        }

        private Response delete(final String bookId) {
            final WifiUploadListener l = listener();
            // Deleting a book needs both an id and a screen to carry out the deletion.
            if (bookId == null || bookId.length() == 0 || l == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html; charset=utf-8", page("参数错误"));
            }
            // The shelf deletes the book on the main thread while this response is built, so the
            // page returned here may still list the deleted book.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onDeleteBook(bookId);
                }
            });
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page("已删除"));
        }

        private static String esc(String s) {
            // & is replaced first so that the entities added by the later replacements are not
            // escaped again; e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        /**
         * Builds the whole page on every request from the listener's current book list and the
         * upload folder's contents; a non-null message is shown above the upload form.
         */
        private static String page(String message) {
            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>");
            sb.append("<h2>WiFi传书</h2>");
            if (message != null) {
                sb.append("<p>").append(esc(message)).append("</p>");
            }
            sb.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">")
                    .append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"上传\"></form>");
            WifiUploadListener l = listener();
            String json = l == null ? null : l.getBookListJson();
            sb.append("<h3>书架</h3><table border=\"1\" cellpadding=\"4\"><tr><th>书名</th><th>作者</th><th>格式</th><th>大小</th><th></th></tr>");
            if (json != null) {
                // The list must be a JSON array of objects; anything else throws here, and the
                // request ends as a 500.
                com.google.gson.JsonArray arr = new com.google.gson.JsonParser().parse(json).getAsJsonArray();
                for (com.google.gson.JsonElement e : arr) {
                    com.google.gson.JsonObject o = e.getAsJsonObject();
                    String id = str(o, "book_id");
                    sb.append("<tr><td>").append(esc(str(o, "book_name"))).append("</td><td>").append(esc(str(o, "book_author")))
                            .append("</td><td>").append(esc(str(o, "book_format"))).append("</td><td>").append(esc(str(o, "book_size")))
                            .append("</td><td><a href=\"/download?book_id=").append(esc(id)).append("\">下载</a>")
                            .append("<form method=\"post\" action=\"/delete\"><input type=\"hidden\" name=\"book_id\" value=\"")
                            .append(esc(id)).append("\"><input type=\"submit\" value=\"删除\"></form></td></tr>");
                }
            }
            sb.append("</table><h3>已上传的文件</h3><ul>");
            // Only regular files directly in the upload folder are listed. listFiles returns null
            // when the folder cannot be read, and that shows as an empty list.
            File[] files = uploadDir().listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        sb.append("<li>").append(esc(f.getName())).append(" <form style=\"display:inline\" method=\"post\" action=\"/deletefile\">")
                                .append("<input type=\"hidden\" name=\"fn\" value=\"").append(esc(f.getName()))
                                .append("\"><input type=\"submit\" value=\"删除\"></form></li>");
                    }
                }
            }
            sb.append("</ul></body></html>");
            return sb.toString();
        }

        private static String str(com.google.gson.JsonObject o, String key) {
            // A missing or JSON-null field shows as an empty string; any other value is turned
            // into text by getAsString.
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
        }
    }
}
