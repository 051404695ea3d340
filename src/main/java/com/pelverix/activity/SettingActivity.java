/*
 * Builds the settings list and handles taps on it. loadRows, which the base class runs off the
 * main thread, makes one Row per setting, each holding an Integer code in its data. onRowClick
 * switches on that code to open another screen, clear the cache or sign out. The cache row shows
 * the size of two cache directories, found by walking their file trees. After clearing or signing
 * out, reloadRows runs loadRows again so the size and the sign-out row are current.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings: reading preference, page-turn animation, screen-off time, the home-screen widget, the
 * image cache (size, tap clears it), about, and signing out.
 */
public class SettingActivity extends SimpleListActivity {

    /**
     * Row codes stored in Row.data and matched in onRowClick; any other value falls to the default
     * branch and does nothing.
     */
    private static final int PREFERENCE = 1, ANIMATION = 2, SCREEN_TIME = 3, CACHE = 5, ABOUT = 6, LOGOUT = 7;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "设置";
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<Row>();
        rows.add(new Row("阅读偏好", "", PREFERENCE));
        rows.add(new Row("翻页动画", "", ANIMATION));
        rows.add(new Row("屏幕常亮时间", "", SCREEN_TIME));
        // The size is computed while the rows load, so walking the cache trees happens off the
        // main thread.
        rows.add(new Row("清除缓存", formatSize(cacheSize()), CACHE));
        rows.add(new Row("关于", "", ABOUT));
        User user = UserUtil.getUser();
        // The sign-out row, showing the nickname, appears only when there is a user and that user
        // is not temporary.
        if (user != null && !user.isTempUser()) {
            rows.add(new Row("退出登录", user.getNickName(), LOGOUT));
        }
        return rows;
    }

    private static File[] cacheDirs() {
        return new File[]{new File(PathUtil.getCacheDir()), new File(PathUtil.getImageCacheDir())};
    }

    /**
     * A missing path counts 0, a file its length, and a directory the sum over its children; a
     * directory whose listFiles returns null adds nothing.
     */
    private static long size(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long n = 0;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                n += size(k);
            }
        }
        return n;
    }

    /**
     * Children are always deleted with self=true, while callers pass false for the top directory,
     * so each cache directory itself stays and only its contents go; failed deletes are ignored.
     */
    private static void delete(File f, boolean self) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k, true);
            }
        }
        if (self) {
            f.delete();
        }
    }

    private static long cacheSize() {
        long n = 0;
        for (File d : cacheDirs()) {
            n += size(d);
        }
        return n;
    }

    /**
     * For example, 1023 gives "1023B", 1536 gives "1.5KB" and 5242880 gives "5.0MB"; the decimal
     * mark follows the default locale.
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fKB", bytes / 1024f);
        }
        return String.format("%.1fMB", bytes / 1024f / 1024f);
    }

    @Override
    protected void onRowClick(Row row) {
        // Rows whose data is not an Integer map to 0 and reach the default branch.
        int what = row.data instanceof Integer ? (Integer) row.data : 0;
        switch (what) {
            case PREFERENCE:
                startActivity(PreferenceChoiceActivity.createIntent(this, SupperActivity.findLocation(SettingActivity.class)));
                break;
            case ANIMATION:
                startActivity(SettingForAnimationAndTimeActivity.createAnimationIntent(this));
                break;
            case SCREEN_TIME:
                startActivity(SettingForAnimationAndTimeActivity.createScreenProtectedTimeIntent(this));
                break;
            case CACHE:
                // Deletion runs on the main thread here, and the reload that follows recomputes
                // the size shown.
                for (File d : cacheDirs()) {
                    delete(d, false);
                }
                ToastUtil.show(this, "缓存已清除");
                reloadRows();
                break;
            case ABOUT:
                startActivity(AboutActivity.createIntent(this));
                break;
            case LOGOUT:
                logout();
                break;
            default:
                break;
        }
    }

    private void logout() {
        new BaseTask<Object>(this) {
            @Override
            protected Object performTask() throws Exception {
                // The finally block clears the stored user even when the server's Logout call
                // throws, so the local sign-out holds either way.
                try {
                    Api.call("Logout");
                } finally {
                    UserUtil.saveUser(null);
                }
                return null;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                ToastUtil.show(SettingActivity.this, "已退出登录");
                reloadRows();
            }
        }.execute();
    }
}
