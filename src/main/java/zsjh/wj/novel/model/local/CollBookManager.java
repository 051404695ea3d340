/*
 * Persists the reader's local data in one SQLite database and a file cache, behind a lazily built
 * singleton. Books are stored as Gson JSON in coll_book, keyed by id, with a last_read column used
 * only for ordering; each book's chapter list is stored row by row in book_chapter, and chapter
 * texts are written as UTF-8 files at the paths ChapterCacheUtils gives. saveCollBook splits a
 * bean across both tables and also adds new online books to ShelfStore, while deleteBookById
 * removes all three kinds of data for one id. Search records live in a third table keyed by their
 * text.
 */
package zsjh.wj.novel.model.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Book;
import com.pelverix.net.ServerHost;
import com.pelverix.task.ShelfStore;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import zsjh.wj.novel.model.bean.BookChapterBean;
import zsjh.wj.novel.model.bean.CollBookBean;
import zsjh.wj.novel.model.bean.SearchRecordBean;
import zsjh.wj.novel.utils.ChapterCacheUtils;
import zsjh.wj.novel.utils.LogUtils;

/**
 * The local bookshelf (database "zsjh_novel.db": books, their chapter lists, search records) and
 * the chapter text cache (files, see ChapterCacheUtils).
 */
public class CollBookManager {
    /**
     * Created on the first getInstance call and never reset.
     */
    private static CollBookManager instance;
    /**
     * The database is opened on the first getReadableDatabase or getWritableDatabase call; every
     * query below goes through this helper.
     */
    private final Helper helper;
    /**
     * Turns books into and out of the json column; shared by every read and write.
     */
    private final Gson gson = new Gson();

    private CollBookManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the context
        // it was built with.
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers over the same
     * database file.
     */
    public static synchronized CollBookManager getInstance() {
        if (instance == null) {
            instance = new CollBookManager(SupperApplication.getContext());
        }
        return instance;
    }

    /* ---------------- books ---------------- */

    public CollBookBean getCollBook(String bookId) {
        // bookId is bound as a parameter; an id with no row gives an empty cursor.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT json FROM coll_book WHERE id = ?", new String[]{bookId});
        try {
            // Returns null when no row matches. The stored JSON carries no chapter list because
            // saveCollBook strips it, so chapters must be loaded separately through
            // getBookChapters.
            return c.moveToFirst() ? gson.fromJson(c.getString(0), CollBookBean.class) : null;
        } finally {
            // Closed in finally, so the cursor is released even when JSON parsing throws.
            c.close();
        }
    }

    /** Shelf books, last read first. */
    public List<CollBookBean> getCollBooks() {
        List<CollBookBean> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT json FROM coll_book ORDER BY last_read DESC", null);
        try {
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), CollBookBean.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores the book; its chapter list, when set, is stored with it. */
    public void saveCollBook(CollBookBean bean) {
        // The chapter list is held aside and cleared so it is left out of the JSON; chapters have
        // their own table.
        List<BookChapterBean> chapters = bean.getBookChapters();
        bean.setBookChapters(null);
        ContentValues values = new ContentValues();
        values.put("id", bean.get_id());
        // Null becomes "", so the column always holds a string and such books go to the end of
        // getCollBooks.
        values.put("last_read", bean.getLastRead() == null ? "" : bean.getLastRead());
        values.put("json", gson.toJson(bean));
        // Restored before the write, so the caller's bean still has its chapters afterwards.
        bean.setBookChapters(chapters);
        // REPLACE on the id primary key makes a second save of the same book overwrite its row
        // instead of failing.
        helper.getWritableDatabase().insertWithOnConflict("coll_book", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // A null or empty list leaves the stored chapter list untouched, so saving only the book's
        // metadata keeps its earlier chapters.
        if (chapters != null && !chapters.isEmpty()) {
            saveBookChapters(chapters);
        }
        try { // this shelf is the program's 书架 too: a new online book goes onto it as the details page adds one
            // Local books and books ShelfStore already returns are skipped; the cover is passed
            // through ServerHost.url before it is handed over.
            if (!bean.isLocal() && ShelfStore.getBook(bean.get_id()) == null) {
                ShelfStore.addBooks(Collections.singletonList(new Book(bean.get_id(), bean.getTitle(), bean.getAuthor(),
                        ServerHost.url(bean.getCover()), bean.get_id(), null, 0)), UserUtil.getDefaultGroupId());
            }
        } catch (Exception e) {
            // A failure here is only logged: the row written above stays, and the caller sees no
            // error.
            LogUtils.e(e);
        }
    }

    /**
     * Runs every save inside one transaction, so the rows commit together; the transaction in
     * saveBookChapters nests into this one, and an exception skips setTransactionSuccessful and
     * rolls everything back.
     */
    public void saveCollBooks(List<CollBookBean> beans) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CollBookBean bean : beans) {
                saveCollBook(bean);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the book from the shelf, with its chapter list and cached texts. */
    public void removeBook(CollBookBean bean) {
        // Delegates by id; no other field of the bean is used.
        deleteBookById(bean.get_id());
    }

    public void deleteBookById(String bookId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The row, the chapter rows and the files are removed in separate steps with no
        // transaction around them; an id with nothing stored simply deletes nothing.
        db.delete("coll_book", "id = ?", new String[]{bookId});
        db.delete("book_chapter", "book_id = ?", new String[]{bookId});
        // The book's cache directory is removed recursively; a missing directory is harmless.
        deleteDir(ChapterCacheUtils.getBookDir(bookId));
    }

    private static void deleteDir(File dir) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion at
        // files.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        // Runs after the children are gone, because File.delete fails on a non-empty directory;
        // its result is ignored.
        dir.delete();
    }

    /* ---------------- chapter lists ---------------- */

    /** Replaces the stored chapter list of the chapters' book. */
    public void saveBookChapters(List<BookChapterBean> chapters) {
        // Null or empty input returns early, so it never clears a book's list.
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Only the first chapter's book has its old rows deleted, while each row is inserted
            // under its own bookId, so the list is expected to hold one book's chapters.
            db.delete("book_chapter", "book_id = ?", new String[]{chapters.get(0).getBookId()});
            for (int i = 0; i < chapters.size(); i++) {
                BookChapterBean ch = chapters.get(i);
                ContentValues v = new ContentValues();
                v.put("book_id", ch.getBookId());
                // The list index lets getBookChapters restore the order with ORDER BY position;
                // for example, the third chapter gets position 2.
                v.put("position", i);
                v.put("chapter_id", ch.getId());
                v.put("link", ch.getLink());
                v.put("title", ch.getTitle());
                v.put("unreadble", ch.isUnreadble() ? 1 : 0);
                // An exception before setTransactionSuccessful rolls back the delete together with
                // the inserts made so far.
                db.insert("book_chapter", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored chapter list of a book (empty when none), read on subscription. */
    public Single<List<BookChapterBean>> getBookChapters(final String bookId) {
        // fromCallable defers the query until subscription and runs it on the subscriber's
        // scheduler.
        return Single.fromCallable(new Callable<List<BookChapterBean>>() {
            @Override
            public List<BookChapterBean> call() {
                List<BookChapterBean> list = new ArrayList<>();
                Cursor c = helper.getReadableDatabase().rawQuery(
                        "SELECT chapter_id, link, title, unreadble FROM book_chapter WHERE book_id = ? ORDER BY position",
                        new String[]{bookId});
                try {
                    while (c.moveToNext()) {
                        BookChapterBean ch = new BookChapterBean();
                        ch.setBookId(bookId);
                        ch.setId(c.getString(0));
                        ch.setLink(c.getString(1));
                        ch.setTitle(c.getString(2));
                        // Stored as 0 or 1; any non-zero value reads back as true.
                        ch.setUnreadble(c.getInt(3) != 0);
                        list.add(ch);
                    }
                } finally {
                    c.close();
                }
                return list;
            }
        });
    }

    /* ---------------- chapter texts ---------------- */

    /** Caches the text of one chapter under (bookId, key); key is the chapter title. */
    public void saveChapterInfo(String bookId, String key, String content) {
        // Any null argument makes this a silent no-op.
        if (bookId == null || key == null || content == null) {
            return;
        }
        File file = ChapterCacheUtils.getChapterFile(bookId, key);
        // Creates the book directory on first use; if that fails, the stream below throws an
        // IOException.
        file.getParentFile().mkdirs();
        Writer writer = null;
        try {
            // FileOutputStream truncates an existing file, so caching the same key again
            // overwrites the earlier text.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
        } catch (IOException e) {
            // Write errors are logged and swallowed, so callers cannot tell that the text was not
            // cached.
            LogUtils.e(e);
        } finally {
            if (writer != null) {
                try {
                    // Closing also flushes the buffered text; an exception from it is dropped.
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void saveChapterContent(String bookId, String key, String content) {
        // Behaves exactly as saveChapterInfo, under a second name.
        saveChapterInfo(bookId, key, content);
    }

    /* ---------------- search records ---------------- */

    public void saveSearchRecord(SearchRecordBean record) {
        ContentValues v = new ContentValues();
        v.put("content", record.getSearchContent());
        v.put("time", record.getTime());
        // content is the primary key, so saving a text that is already there replaces the row with
        // the new time and moves it to the top of getSearchRecords.
        helper.getWritableDatabase().insertWithOnConflict("search_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Saved searches, newest first. */
    public List<SearchRecordBean> getSearchRecords() {
        List<SearchRecordBean> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT content, time FROM search_record ORDER BY time DESC", null);
        try {
            while (c.moveToNext()) {
                SearchRecordBean r = new SearchRecordBean();
                r.setSearchContent(c.getString(0));
                r.setTime(c.getLong(1));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteSearchRecords() {
        // A null where-clause deletes every record.
        helper.getWritableDatabase().delete("search_record", null, null);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Version 1; onCreate runs only when the file does not exist yet, so changes to the
            // CREATE statements reach existing databases only through a higher version and
            // onUpgrade.
            super(context, "zsjh_novel.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE coll_book (id TEXT PRIMARY KEY, last_read TEXT, json TEXT)");
            // No key or index: rows are found by book_id and ordered by position, and
            // saveBookChapters avoids duplicates by deleting before it inserts.
            db.execSQL("CREATE TABLE book_chapter (book_id TEXT, position INTEGER, chapter_id TEXT, link TEXT,"
                    + " title TEXT, unreadble INTEGER)");
            db.execSQL("CREATE TABLE search_record (content TEXT PRIMARY KEY, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
