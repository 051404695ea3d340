package com.pelverix.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of comments and discussions: the content (with the name replied to), dates, coloured key words.
 */
public class DiscussTextHelper {

    private static final int COLOR_TEXT_DAY = 0xFF333333;
    private static final int COLOR_TEXT_NIGHT = 0xFF6C7784;
    private static final int COLOR_NAME = 0xFF5B8BD0;

    private boolean nightMode;

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Shows the content; with a name replied to it starts with "回复 name：" (the name coloured).
     *
     * @param replyName   the name replied to, or null
     * @param replyUserId the id of that user (kept as the view's tag), or null
     */
    public void showContent(String content, String replyName, String replyUserId, TextView view) {
        view.setTextColor(nightMode ? COLOR_TEXT_NIGHT : COLOR_TEXT_DAY);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (replyName != null && replyName.length() > 0) {
            sb.append("回复 ");
            int start = sb.length();
            sb.append(replyName);
            sb.setSpan(new ForegroundColorSpan(COLOR_NAME), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("：");
            view.setTag(replyUserId);
        }
        sb.append(content == null ? "" : content);
        view.setText(sb);
    }

    /**
     * "刚刚", "N分钟前", "N小时前", "昨天 HH:mm", else the date ("MM-dd" this year, "yyyy-MM-dd" before).
     */
    public static void showDate(long time, TextView view) {
        view.setText(formatDate(time));
    }

    public static String formatDate(long time) {
        if (time <= 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        long diff = now - time;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean sameYear = today.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        int dayDiff = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (sameYear && dayDiff == 0) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (sameYear && dayDiff == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * The text with the first occurrence of key in this colour.
     */
    public static CharSequence buildColoredText(String full, String key, int color) {
        SpannableString s = new SpannableString(full);
        int start = key == null ? -1 : full.indexOf(key);
        if (start >= 0) {
            s.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
