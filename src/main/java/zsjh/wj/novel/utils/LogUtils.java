package zsjh.wj.novel.utils;

import android.util.Log;

/**
 * Error logging; error, logError and e(Throwable) are one call under the callers' names.
 */
public class LogUtils {
    private static final String TAG = "zsjh";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable t) {
        if (t != null) {
            Log.e(TAG, t.toString(), t);
        }
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void logError(Throwable t) {
        e(t);
    }
}
