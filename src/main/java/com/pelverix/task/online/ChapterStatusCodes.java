/*
 * Keeps the chapter state of online books in memory maps backed by storage. Bought chapter ids are
 * held in BOUGHT and in SharedPreferences under a per-user key. Chapter lists are held in CHAPTERS
 * and in a chapters.json file, and chapter texts are kept as files at getChapterFilePath. Run as a
 * task, it puts the book on the shelf if it is missing and loads its chapter list from the server,
 * falling back to the cache. With autoDownload set, it then downloads the chapter to open, unless
 * that chapter is already on disk or still has to be bought.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;

/**
 * Chapter state of online books: status codes, the cached chapter lists and bought chapter ids, loading and
 * buying one chapter. As a task it readies an online book for reading: puts it on the shelf, loads its chapter
 * list and, with auto download, downloads its first chapter (NotCanAutoDownloadException when that chapter
 * must be bought first).
 */
public class ChapterStatusCodes extends BaseTask {

    /** Chapter load state (cartoon reader). */
    public static final int LOADABLE = 0;
    /**
     * The three groups of codes overlap (LOADABLE, STATUS_ALLOW and STATE_OK are all 0), so
     * compare a code only with the constants of the group whose method returned it.
     */
    public static final int LOAD_ERROR = 1;
    public static final int ACCESS_ERROR = 2;

    /** checkPurchase answers. */
    public static final int STATUS_ALLOW = 0;
    public static final int STATUS_NEED_BUY = 1;

    /** loadChapterState / buyChapter answers. */
    public static final int STATE_OK = 0;
    /**
     * Failure states are negative, so STATE_OK is the only non-negative answer of buyChapter.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_NO_NETWORK = -2;
    public static final int STATE_NO_MONEY = -3;

    private static final String PREFS = "chapter_status";
    /**
     * Bought id lists keyed as key() builds them. get fills an entry from preferences the first
     * time it is read, and put replaces it.
     */
    private static final Map<String, List<String>> BOUGHT = new ConcurrentHashMap<>();
    /**
     * Chapter lists keyed by book id alone, shared by every account.
     */
    private static final Map<String, List<OnLineChapterInfo>> CHAPTERS = new ConcurrentHashMap<>();

    private final Book book;
    private final String chapterId;
    private final String from;
    /**
     * False unless setAutoDownload(true) is called before the task runs.
     */
    private boolean autoDownload;

    public ChapterStatusCodes(Context context, Book book, String chapterId, String from) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
        this.from = from;
    }

    @Override
    protected Object performTask() throws Exception {
        // A null book gives FALSE; every other normal end gives TRUE, and failures are thrown.
        if (book == null) {
            return Boolean.FALSE;
        }
        // Only a book not yet on the shelf is saved, in the default group, so a shelved book keeps
        // its group.
        if (ShelfStore.getBook(book.getBookID()) == null) {
            book.setGroupId(UserUtil.getDefaultGroupId());
            ShelfStore.saveBook(book);
        }
        List<OnLineChapterInfo> chapters = loadChapterInfos(book.getBookID());
        // An empty list, for example when the server fails and nothing is cached, still counts as
        // success.
        if (chapters == null || chapters.isEmpty()) {
            return Boolean.TRUE;
        }
        if (!autoDownload) {
            return Boolean.TRUE;
        }
        // The chapter to open is the first one unless chapterId matches an entry; an id that
        // matches no entry also falls back to the first.
        OnLineChapterInfo first = chapters.get(0);
        if (chapterId != null && chapterId.length() > 0) {
            for (OnLineChapterInfo c : chapters) {
                if (chapterId.equals(c.getId())) {
                    first = c;
                    break;
                }
            }
        }
        File f = new File(PathUtil.getChapterFilePath(book.getBookID(), first.getId()));
        // A file over 10 bytes counts as downloaded, and smaller ones are ignored;
        // loadChapterContent and checkPurchase use the same threshold.
        if (f.exists() && f.length() > 10) {
            return Boolean.TRUE;
        }
        // A paid chapter that the current user has not bought stops the task with the chapter
        // attached, so the caller can offer to buy it.
        if (first.getCoin() > 0 && checkPurchase(first, book, first.getCoin()) != STATUS_ALLOW) {
            throw new NotCanAutoDownloadException(first);
        }
        try {
            loadChapterContent(first, book, first.getChapterIndex());
        } catch (Exception e) {
            // A server reply that the chapter is not bought becomes the same exception; any other
            // error is thrown on unchanged.
            if (e instanceof Api.StatusException && ((Api.StatusException) e).isNotBought()) {
                throw new NotCanAutoDownloadException(first);
            }
            throw e;
        }
        return Boolean.TRUE;
    }

    /** Whether the task also downloads the chapter to open (the first one, or the chapter id given). */
    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    // ------------------------------------------------------------ storage

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key and unparsable JSON both give null.
     */
    private static List<String> readList(String key) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return Api.gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeList(String key, List<String> list) {
        // A null list stores a null string, which SharedPreferences treats as removing the key.
        prefs().edit().putString(key, list == null ? null : Api.gson().toJson(list)).apply();
    }

    /** The key of a book's bought list: each account on the device keeps its own. */
    private static String key(String bookId) {
        User user = UserUtil.getUser();
        // For user "u1" and book "b7" the key is "buy_u1_b7", and with no user it is "buy__b7", so
        // a change of logged-in user changes which list get and put see.
        return "buy_" + (user == null ? "" : user.getUserID()) + "_" + bookId;
    }

    /** Bought chapter ids of a book known on this device for the current account (null when none are known). */
    public static List<String> get(String bookId) {
        if (bookId == null) {
            return null;
        }
        String key = key(bookId);
        // Memory is tried before preferences; a miss is not cached, so each miss reads preferences
        // again.
        List<String> ids = BOUGHT.get(key);
        if (ids == null) {
            ids = readList(key);
            if (ids != null) {
                BOUGHT.put(key, ids);
            }
        }
        return ids;
    }

    public static void put(List<String> ids, String bookId) {
        if (bookId == null || ids == null) {
            return;
        }
        // A copy is stored, so later changes to the caller's list do not reach the cache or the
        // stored value.
        List<String> copy = new ArrayList<>(ids);
        String key = key(bookId);
        BOUGHT.put(key, copy);
        writeList(key, copy);
    }

    public static List<String> getChapterIds(String bookId) {
        return get(bookId);
    }

    public static List<String> getPurchasedChapterIds(String bookId) {
        List<String> ids = get(bookId);
        // Callers get an empty list instead of null when nothing is known.
        return ids == null ? new ArrayList<String>() : ids;
    }

    public static void savePurchasedChapterIds(List<String> ids, String bookId) {
        put(ids, bookId);
    }

    private static void addPurchased(String bookId, String chapterId) {
        // get returns the cached list itself, so the id is added to a copy and written back
        // through put, never in place.
        List<String> ids = new ArrayList<>(getPurchasedChapterIds(bookId));
        // An id already present writes nothing, so marking it twice is harmless.
        if (!ids.contains(chapterId)) {
            ids.add(chapterId);
            put(ids, bookId);
        }
    }

    /** Bought chapter ids of the book being bought (kept per device). */
    public static List<String> load(Context context) {
        // One fixed key, "codes_last", shared by every book and account.
        return readList("codes_last");
    }

    public static void save(List<String> ids, Context context) {
        writeList("codes_last", ids);
    }

    /** True when the text is chapter content (not empty, not an error reply). */
    public static boolean isValidContent(String content) {
        if (content == null) {
            return false;
        }
        String s = content.trim();
        // Text that starts, after trimming, with {"status" is a JSON status reply, not chapter
        // text.
        return s.length() > 0 && !s.startsWith("{\"status\"");
    }

    // ------------------------------------------------------------ chapters

    /** The chapter list from the server (since: ms, 0 for all); the full list is cached. */
    public static List<OnLineChapterInfo> fetchChapterInfos(String bookId, long since) throws Exception {
        List<OnLineChapterInfo> list = Api.call(new TypeToken<List<OnLineChapterInfo>>() {
        }.getType(), "ChapterList", "bookId", bookId, "since", since > 0 ? String.valueOf(since) : null);
        if (list == null) {
            list = new ArrayList<>();
        }
        // A full fetch replaces the cached list, even with an empty one.
        if (since <= 0) {
            saveChapterInfos(bookId, list);
        } else if (!list.isEmpty()) {
            List<OnLineChapterInfo> all = getCachedChapterInfos(bookId);
            List<OnLineChapterInfo> merged = all == null ? new ArrayList<OnLineChapterInfo>() : new ArrayList<>(all);
            for (OnLineChapterInfo c : list) {
                boolean replaced = false;
                for (int i = 0; i < merged.size(); i++) {
                    if (merged.get(i).getId() != null && merged.get(i).getId().equals(c.getId())) {
                        merged.set(i, c);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    merged.add(c);
                }
            }
            saveChapterInfos(bookId, merged);
            return merged;
        } else {
            // No changes: a copy of the cache is returned, or the empty reply when nothing is
            // cached.
            List<OnLineChapterInfo> all = getCachedChapterInfos(bookId);
            if (all != null) {
                return new ArrayList<>(all);
            }
        }
        return list;
    }

    public static void saveChapterInfos(String bookId, List<OnLineChapterInfo> list) {
        // Memory is updated first, and a failed file write is only logged, so until the next start
        // the file can lag behind memory.
        CHAPTERS.put(bookId, list);
        try {
            // The list file sits among the book's chapter files under the name chapters.json.
            String path = PathUtil.getChapterFilePath(bookId, "chapters.json");
            IOUtil.saveFileForText(path, Api.gson().toJson(list));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<OnLineChapterInfo> getCachedChapterInfos(String bookId) {
        // Memory first, then the file, whose parsed list is put into memory; read errors are
        // logged and give null.
        List<OnLineChapterInfo> list = CHAPTERS.get(bookId);
        if (list != null) {
            return list;
        }
        try {
            String path = PathUtil.getChapterFilePath(bookId, "chapters.json");
            if (IOUtil.fileExist(path)) {
                list = Api.gson().fromJson(IOUtil.getFileForText(path), new TypeToken<List<OnLineChapterInfo>>() {
                }.getType());
                if (list != null) {
                    CHAPTERS.put(bookId, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The chapter list: from the server, the cached copy when the server cannot be reached. */
    public static List<OnLineChapterInfo> loadChapterInfos(String bookId) {
        try {
            // Always a full fetch; any exception falls back to the cache or an empty list, so this
            // method never throws and never returns null.
            return fetchChapterInfos(bookId, 0);
        } catch (Exception e) {
            e.printStackTrace();
            List<OnLineChapterInfo> cached = getCachedChapterInfos(bookId);
            return cached == null ? new ArrayList<OnLineChapterInfo>() : cached;
        }
    }

    /** One chapter's content: the downloaded chapter file, else from the server for the current user (then kept in the file). */
    public static OnLineChapterContent loadChapterContent(OnLineChapterInfo oci, Book book, int chapterIndex) throws Exception {
        String path = PathUtil.getChapterFilePath(book.getBookID(), oci.getId());
        // A missing file has length 0, so no separate exists check is needed here.
        if (new File(path).length() > 10) {
            OnLineChapterContent local = new OnLineChapterContent();
            local.setContent(IOUtil.getFileForText(path));
            return local;
        }
        User user = UserUtil.getUser();
        // With no user the content is asked for with an empty uid.
        String uid = user == null ? "" : user.getUserID();
        OnLineChapterContent content = new BookApi().getChapterContent(book.getBookID(), uid, oci.getId(), null, book.getBookFormat());
        // Only valid text is written, so an error reply never lands in the file that later reads
        // take as chapter text; invalid content is still returned.
        if (content != null && isValidContent(content.getContent())) {
            try {
                IOUtil.saveFileForText(PathUtil.getChapterFilePath(book.getBookID(), oci.getId()), content.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /** STATUS_ALLOW when the chapter may be read now (free, bought, VIP-free or already downloaded). */
    public static int checkPurchase(OnLineChapterInfo info, Book book, float price) {
        // A null chapter, a price of 0 or less, or a chapter coin of 0 or less means it is free.
        if (info == null || price <= 0 || info.getCoin() <= 0) {
            return STATUS_ALLOW;
        }
        // Checks the bought list of the current account only.
        List<String> bought = get(book.getBookID());
        if (bought != null && bought.contains(info.getId())) {
            return STATUS_ALLOW;
        }
        File f = new File(PathUtil.getChapterFilePath(book.getBookID(), info.getId()));
        if (f.exists() && f.length() > 10) {
            return STATUS_ALLOW;
        }
        return STATUS_NEED_BUY;
    }

    /** Buys one chapter for the current user: STATE_OK, STATE_NO_MONEY, STATE_NO_NETWORK or STATE_FAILED. */
    public static int buyChapter(OnLineChapterInfo oci, Book book, float price) {
        User user = UserUtil.getUser();
        if (user == null) {
            return STATE_FAILED;
        }
        // Without a network, STATE_NO_NETWORK is returned before any call is made.
        if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
            return STATE_NO_NETWORK;
        }
        try {
            OnLineBuyResult r = Api.call(OnLineBuyResult.class, "BuyChapter", "uid", user.getUserID(), "bookId", book.getBookID(),
                    "chapterId", oci.getId());
            if (r == null) {
                return STATE_FAILED;
            }
            // After a successful buy the chapter is recorded as bought, and the user's balances
            // are taken from the reply.
            addPurchased(book.getBookID(), oci.getId());
            user.setAndroidGoldNum(r.getGold());
            user.setCoupon(r.getCoupon());
            UserUtil.saveUser(user);
            return STATE_OK;
        } catch (GoldCoinTooLittleException e) {
            return STATE_NO_MONEY;
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_FAILED;
        }
    }

    /**
     * Package-level; each id goes through addPurchased, which writes preferences for each id it
     * adds.
     */
    static void markBought(String bookId, List<String> chapterIds) {
        for (String id : chapterIds) {
            addPurchased(bookId, id);
        }
    }
}
