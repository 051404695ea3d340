/*
 * Enqueues an APK download with the system DownloadManager into the app-specific external Download
 * folder, then waits for that download's completion broadcast and hands the stored file to the
 * package installer. startDownLoad checks the URL, builds the request, stores the returned id in
 * downloadId and registers a receiver for it. That receiver keeps its own copy of the id, so a
 * later download does not take over an earlier receiver. install resolves the file's content Uri
 * and starts a viewer activity for it.
 */
package zsjh.advertising.system.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

/**
 * Downloads the APK of an app ad through the system DownloadManager into the app's own
 * Download/&lt;master package&gt;/ folder and opens the installer when it is complete.
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Context context;
    private final String packageName;
    /**
     * Stays -1 until the first enqueue and is overwritten by each startDownLoad, so it holds only
     * the most recent id.
     */
    private long downloadId = -1;

    public DownloadUtils(Context context, String packageName) {
        // The application context is kept so the receiver registered below, which can outlive the
        // caller, holds no Activity.
        this.context = context.getApplicationContext();
        // Subfolder name under Download; a null or empty value falls back to "ads".
        this.packageName = packageName == null || packageName.isEmpty() ? "ads" : packageName;
    }

    /**
     * @return the DownloadManager id, or -1 when the URL cannot be downloaded
     */
    public long startDownLoad(String appName, String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            Log.w(TAG, "not a download URL: " + url);
            return -1;
        }
        String name = appName == null || appName.trim().isEmpty() ? "app" : appName.trim();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setDescription(url);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name keeps word characters, dots, hyphens and CJK ideographs and turns
        // everything else into underscores, so "My App!" becomes
        // Download/<packageName>/My_App_.apk.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                packageName + "/" + name.replaceAll("[^\\w.\\-\\u4e00-\\u9fa5]", "_") + ".apk");
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = dm.enqueue(request);
        // Registered after enqueue so the receiver captures the id just returned.
        registerCompleteReceiver();
        Toast.makeText(context, "开始下载 " + name, Toast.LENGTH_SHORT).show();
        return downloadId;
    }

    private void registerCompleteReceiver() {
        // Copied into a final local so this receiver matches only this download, even if
        // downloadId changes on a later call.
        final long expectedId = downloadId;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // ACTION_DOWNLOAD_COMPLETE arrives for the app's other downloads too; those are
                // ignored, and the receiver stays registered until its own id arrives.
                if (id != expectedId) {
                    return;
                }
                // Unregistering first means each receiver runs install at most once.
                context.unregisterReceiver(this);
                install(id);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void install(long id) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns null when the download did not succeed, so a failure is only logged.
        Uri apk = dm.getUriForDownloadedFile(id);
        if (apk == null) {
            Log.w(TAG, "download " + id + " failed");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apk, APK_TYPE);
        // NEW_TASK is needed because the activity is started from an application context; READ_URI
        // lets the installer open the content Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
        } catch (Exception e) {
            // Thrown, for example, when no activity handles the APK type; the download stays on
            // disk.
            Log.w(TAG, "no installer", e);
        }
    }
}
