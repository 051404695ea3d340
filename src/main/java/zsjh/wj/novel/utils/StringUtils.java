package zsjh.wj.novel.utils;

import android.content.Context;

import com.pelverix.base.SupperApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String resources and date formatting.
 */
public class StringUtils {

    public static String getString(int resId) {
        return SupperApplication.getContext().getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return SupperApplication.getContext().getString(resId, args);
    }

    /** Formats epoch milliseconds with the given pattern. */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /** The chapter title as shown: surrounding blanks (also full-width ones) removed. */
    public static String convertTitle(String title, Context context) {
        if (title == null) {
            return "";
        }
        return title.replace('\u3000', ' ').trim();
    }
}
