package zsjh.wj.novel.utils;

import android.content.res.Resources;

import com.pelverix.base.SupperApplication;

/**
 * Screen sizes in px.
 */
public class ScreenUtils {

    private static Resources res() {
        return SupperApplication.getContext().getResources();
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    private static int systemDimen(String name) {
        int id = res().getIdentifier(name, "dimen", "android");
        return id > 0 ? res().getDimensionPixelSize(id) : 0;
    }
}
