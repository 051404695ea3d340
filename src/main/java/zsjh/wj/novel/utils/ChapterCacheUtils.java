package zsjh.wj.novel.utils;

import com.pelverix.base.SupperApplication;

import java.io.File;

/**
 * Where chapter texts are cached: <files>/zsjh_book/<bookId>/<chapter key>.txt. The key is the
 * chapter title (or id) with characters unsafe in file names replaced.
 */
public class ChapterCacheUtils {
    private static final String DIR = "zsjh_book";

    public static File getBookDir(String bookId) {
        return new File(new File(SupperApplication.getContext().getFilesDir(), DIR), safe(bookId));
    }

    public static File getChapterFile(String bookId, String key) {
        return new File(getBookDir(bookId), safe(key) + ".txt");
    }

    public static boolean isCached(String bookId, String key) {
        if (bookId == null || key == null) {
            return false;
        }
        File file = getChapterFile(bookId, key);
        return file.exists() && file.length() > 0;
    }

    public static boolean isChapterCached(String bookId, String key) {
        return isCached(bookId, key);
    }

    private static String safe(String name) {
        String s = name == null ? "" : name.trim();
        return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }
}
