// Replaces the in-house com.core.sdk framework: date formatting and parsing.
package com.core.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The time of the date text in this pattern; 0 when there is no text or it does not parse (callers catch nothing). */
    public static long getMillonsByDateStr(String date, String pattern) {
        if (date == null || date.trim().length() == 0) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" when the text is a date only. */
    public static long getMillonsByDateStr(String date) {
        String d = date == null ? "" : date.trim();
        return getMillonsByDateStr(d, d.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : DEFAULT_PATTERN);
    }
}
