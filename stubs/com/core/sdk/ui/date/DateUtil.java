// Replaces the in-house com.core.sdk framework: date text for list screens.
package com.core.sdk.ui.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** The day of the time, as "yyyy-MM-dd". */
    public static String getDateStr(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
