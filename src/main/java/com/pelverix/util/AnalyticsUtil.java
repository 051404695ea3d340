package com.pelverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's event log (event id, label, parameters) and the system checks and colours of the status bar.
 * Events stay on the device: they are written to the log and the last ones are kept in memory;
 * no analytics service is called.
 */
public class AnalyticsUtil {

    private static final String TAG = "Analytics";
    private static final int MAX_KEPT = 200;
    private static final List<String> recentEvents = Collections.synchronizedList(new ArrayList<String>());

    private AnalyticsUtil() {
    }

    // ---------------------------------------------------------------- events

    private static void record(String eventId, String label, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(String.valueOf(eventId));
        if (label != null) {
            sb.append(" [").append(label).append(']');
        }
        if (params != null && !params.isEmpty()) {
            sb.append(' ').append(params);
        }
        String line = sb.toString();
        Log.d(TAG, line);
        synchronized (recentEvents) {
            recentEvents.add(line);
            while (recentEvents.size() > MAX_KEPT) {
                recentEvents.remove(0);
            }
        }
    }

    /**
     * The events recorded last (oldest first).
     */
    public static List<String> getRecentEvents() {
        synchronized (recentEvents) {
            return new ArrayList<>(recentEvents);
        }
    }

    public static void onEvent(String eventId) {
        record(eventId, null, null);
    }

    public static void onEvent(String eventId, String label) {
        record(eventId, label, null);
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
        record(eventId, null, params);
    }

    public static void onEventWithContext(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onEventMap(Context context, String eventId, Map<String, ?> params) {
        onEvent(context, eventId, params);
    }

    public static void onLabelEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void logEvent(String eventId) {
        onEvent(eventId);
    }

    public static void logEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void logEvent(Context context, String eventId, Map<String, ?> params) {
        onEvent(context, eventId, params);
    }

    public static void logEventValue(String eventId, String value) {
        onEvent(eventId, value);
    }

    public static void trackEvent(String eventId, String label) {
        onEvent(eventId, label);
    }

    public static void trackEvent(Context context, String eventId, Map<String, ?> params) {
        onEvent(context, eventId, params);
    }

    /**
     * An error report (event id and text).
     */
    public static void reportEvent(String eventId, String message) {
        Log.w(TAG, eventId + ": " + message);
        record(eventId, message, null);
    }

    public static void onPageView(Context context, String pageId) {
        record(pageId, "page", null);
    }

    /**
     * The label suffix naming a book in events: "_title_id".
     */
    public static String getBookLabel(Book book) {
        if (book == null) {
            return "";
        }
        return "_" + book.getBookTitle() + "_" + book.getBookID();
    }

    public static String bookLabel(Book book) {
        return getBookLabel(book);
    }

    public static String getBookInfo(Book book) {
        return getBookLabel(book);
    }

    public static String getBookSuffix(Book book) {
        return getBookLabel(book);
    }

    // ---------------------------------------------------------------- system checks

    /**
     * Android 5.0 or later: the status bar colour can be set, ripples exist, the bar can be immersive.
     */
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAboveLollipop() {
        return isLollipopOrAbove();
    }

    public static boolean isLollipopOrLater() {
        return isLollipopOrAbove();
    }

    public static boolean canSetStatusBarColor() {
        return isLollipopOrAbove();
    }

    public static boolean supportsStatusBarColor() {
        return isLollipopOrAbove();
    }

    public static boolean isStatusBarColorSupported() {
        return isLollipopOrAbove();
    }

    public static boolean supportsStatusBarTint() {
        return isLollipopOrAbove();
    }

    public static boolean isStatusBarTintSupported() {
        return isLollipopOrAbove();
    }

    public static boolean supportsTranslucentStatusBar() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersive() {
        return isLollipopOrAbove();
    }

    public static boolean isImmersiveEnabled() {
        return isLollipopOrAbove();
    }

    public static boolean supportsRipple() {
        return isLollipopOrAbove();
    }

    public static boolean supportRipple() {
        return isLollipopOrAbove();
    }

    public static boolean isRippleSupported() {
        return isLollipopOrAbove();
    }

    public static boolean isJellyBeanOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    // ---------------------------------------------------------------- status bar

    public static int getWbStatusBarColor() {
        return 0xFFE6162D;
    }

    public static int getGrainStatusBarColor() {
        return 0xFF8B6B4A;
    }

    public static int getOrangeStatusBarColor() {
        return 0xFFFF8C00;
    }

    /**
     * The status bar colour of the main screen: transparent over its own coloured bar when immersive,
     * else the bar colour of the skin.
     */
    public static int getStatusBarColor(boolean immersive) {
        return immersive ? Color.TRANSPARENT : ThemeUtil.getPrimaryColor();
    }

    /**
     * The status bar colour of a screen with its own coloured title bar: the bar colour of the skin.
     */
    public static int getStatusBarColor() {
        return getStatusBarColor(false);
    }

    /**
     * The colour of the main screen's menu bar.
     */
    public static int getMenuColor() {
        return ThemeUtil.getPrimaryColor();
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the content draw under the status bar and gives the bar this colour (0 = transparent).
     */
    public static void setStatusBarColor(Window window, int color) {
        if (window == null || !isLollipopOrAbove()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }

    /**
     * Mode 0: content under a transparent status bar with light icons; mode 1: the same with dark icons
     * (Android 6.0 and later).
     */
    public static void setStatusBarMode(Window window, int mode) {
        if (window == null || !isLollipopOrAbove()) {
            return;
        }
        setStatusBarColor(window, Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (mode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
