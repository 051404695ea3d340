package com.pelverix.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection filter: a warm, see-through layer over the whole screen (needs the permission
 * to draw over other apps). {@link #cleanup()} removes it when the app ends.
 */
public class AppCleanupUtil {

    private static final int FILTER_COLOR = 0x33FFA726;

    private static View filterView;
    private static WindowManager windowManager;

    private AppCleanupUtil() {
    }

    /**
     * Shows the filter when the app may draw over other apps; false when it may not.
     */
    public static synchronized boolean start(Context context) {
        if (filterView != null) {
            return true;
        }
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(app)) {
            return false;
        }
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        View view = new View(app);
        view.setBackgroundColor(FILTER_COLOR);
        try {
            windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, lp);
            filterView = view;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean isRunning() {
        return filterView != null;
    }

    /**
     * Removes the filter.
     */
    public static synchronized void cleanup() {
        if (filterView != null && windowManager != null) {
            try {
                windowManager.removeView(filterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        filterView = null;
        windowManager = null;
    }
}
