package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.User;

import java.io.File;

/**
 * Where the app keeps its files: books, chapters, covers, images, fonts, backups, under one root
 * on the storage volume that {@link UserUtil#getDownloadDir()} names. Every directory ends with "/".
 */
public class PathUtil {

    /**
     * Which build of the app this is, by its channel: app-market builds ("market..." channels) or the main app.
     */
    public enum AppType {
        shuxiang, market_other
    }

    public static String ROOT_PATH;
    public static String BOOK_DIR;
    public static String CHAPTER_DIR;
    public static String CARTOON_DIR;
    public static String COVER_DIR;
    public static String IMAGE_CACHE_DIR;
    public static String FONT_DIR;
    public static String CACHE_DIR;
    public static String DOWNLOAD_DIR;
    public static String UPLOADED_RECORD_DIR;
    public static String BACKUP_DIR;
    public static String dbBackupPath;

    static {
        init(UserUtil.getDownloadDir());
    }

    /**
     * Sets all paths under this storage volume (again after the user moved the books).
     */
    public static synchronized void init(String storageDir) {
        ROOT_PATH = withSlash(storageDir) + "ireader/";
        BOOK_DIR = ROOT_PATH + "books/";
        CHAPTER_DIR = ROOT_PATH + "chapters/";
        CARTOON_DIR = ROOT_PATH + "cartoon/";
        COVER_DIR = ROOT_PATH + "covers/";
        IMAGE_CACHE_DIR = ROOT_PATH + "images/";
        FONT_DIR = ROOT_PATH + "fonts/";
        CACHE_DIR = ROOT_PATH + "cache/";
        DOWNLOAD_DIR = ROOT_PATH + "download/";
        UPLOADED_RECORD_DIR = ROOT_PATH + "uploaded/";
        BACKUP_DIR = ROOT_PATH + "backup/";
        dbBackupPath = BACKUP_DIR + "ireader.db";
        for (String dir : new String[]{BOOK_DIR, CHAPTER_DIR, CARTOON_DIR, COVER_DIR, IMAGE_CACHE_DIR,
                FONT_DIR, CACHE_DIR, DOWNLOAD_DIR, UPLOADED_RECORD_DIR, BACKUP_DIR}) {
            ensureDir(dir);
        }
    }

    private static String withSlash(String dir) {
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private static String ensureDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    public static AppType getAppType() {
        String channel = ChannelManager.getInstance().getChannel();
        if (channel != null && channel.startsWith("market")) {
            return AppType.market_other;
        }
        return AppType.shuxiang;
    }

    // ---------------------------------------------------------------- books

    /**
     * The downloaded file of the book with this id.
     */
    public static String bookFilePath(String bookId) {
        return BOOK_DIR + bookId;
    }

    public static String getBookFilePath(Book book) {
        return bookFilePath(book.getBookID());
    }

    public static String getBookPath(Book book) {
        return getBookFilePath(book);
    }

    /**
     * The downloaded text of one chapter of an online book.
     */
    public static String getChapterFilePath(String bookId, String chapterId) {
        return ensureDir(CHAPTER_DIR + bookId + "/") + chapterId;
    }

    public static String chapterFilePath(String bookId, String chapterId) {
        return getChapterFilePath(bookId, chapterId);
    }

    public static String getChapterPath(String bookId, String chapterId) {
        return getChapterFilePath(bookId, chapterId);
    }

    /**
     * The directory of the downloaded pages of a comic.
     */
    public static String getCartoonImageDir(String bookId) {
        return ensureDir(CARTOON_DIR + bookId + "/");
    }

    public static String getCoverPath(Book book) {
        return COVER_DIR + book.getBookID() + ".jpgx";
    }

    public static String getCoverCachePath(Book book) {
        return getCoverPath(book);
    }

    // ---------------------------------------------------------------- other files

    public static String getImageCacheDir() {
        return ensureDir(IMAGE_CACHE_DIR);
    }

    public static String getUserIconPath(User user) {
        return getImageCacheDir() + "user_" + (user == null ? "" : user.getUserID()) + ".jpgx";
    }

    public static String getAdvertImagePath(AdvertLocationItem item) {
        return getImageCacheDir() + "advert_" + BookUrlUtil.hash(String.valueOf(item.getCoverUrl())) + ".jpgx";
    }

    public static String getCacheDir() {
        return ensureDir(CACHE_DIR);
    }

    public static String getDownloadDir() {
        return ensureDir(DOWNLOAD_DIR);
    }

    public static String getUploadedRecordDir() {
        return ensureDir(UPLOADED_RECORD_DIR);
    }

    /**
     * The zip of books and database a backup left, offered for restore on start.
     */
    public static String getBackupZipPath() {
        return ensureDir(BACKUP_DIR) + "backup.zip";
    }

    // ---------------------------------------------------------------- per-book auto-buy flag

    private static SharedPreferences autoBuyPrefs() {
        return SupperApplication.getInstance().getSharedPreferences("auto_buy", Context.MODE_PRIVATE);
    }

    /**
     * Whether the next chapters of this book are bought without asking.
     */
    public static boolean isAutoBuy(String bookId) {
        return autoBuyPrefs().getBoolean(bookId, false);
    }

    public static void setAutoBuy(String bookId, boolean autoBuy) {
        autoBuyPrefs().edit().putBoolean(bookId, autoBuy).apply();
    }

    public static boolean readPurchasedFlag(String bookId) {
        return isAutoBuy(bookId);
    }

    public static void savePurchasedFlag(String bookId, boolean autoBuy) {
        setAutoBuy(bookId, autoBuy);
    }
}
