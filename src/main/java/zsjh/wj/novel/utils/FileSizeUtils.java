/*
 * Formats a byte count with 1024-based units, one decimal at most.
 */
package zsjh.wj.novel.utils;

import java.text.DecimalFormat;

/**
 * Human-readable file sizes (B, KB, MB, GB).
 */
public class FileSizeUtils {

    public static String formatSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the whole part of the log base 1024 of size, capped at TB. 1536 gives
        // 1.06, so 1 and "1.5KB"; 1023 gives 0 and "1,023B" in an English locale.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        group = Math.min(group, units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + units[group];
    }
}
