/*
 * Static helpers for the local shelf. Books go through a BookDao over the book table, and the
 * group list is stored as JSON in a private preferences file. getGroups always returns a list that
 * contains the root group. ensureGroup and removeGroup read that list, change it and write it
 * back, and all the group methods lock on the class. fetchBooks loads book data from the server,
 * and addBooks files books into a group.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local shelf: books in the book table (their groupId names the shelf group) and the group list, kept in
 * preferences. Group 0 is the root group.
 */
public final class ShelfStore {

    public static final int ROOT_GROUP_ID = 0;
    public static final String ROOT_GROUP_NAME = "根目录";

    private static final String PREFS = "shelf_store";
    private static final String KEY_GROUPS = "groups";

    private ShelfStore() {
    }

    public static Context context() {
        return SupperApplication.getInstance();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new DAO and database helper provider on each call.
     */
    public static BookDao bookDao() {
        return new BookDao(new DatabaseHelperProvider(context()));
    }

    public static List<Book> getBooks() throws Exception {
        List<Book> books = bookDao().getBooks();
        // Callers get an empty list instead of null.
        return books == null ? new ArrayList<Book>() : books;
    }

    public static Book getBook(String bookId) throws Exception {
        // A null id returns null without touching the database.
        return bookId == null ? null : bookDao().getBook(bookId);
    }

    public static boolean saveBook(Book book) throws Exception {
        return bookDao().saveBook(book);
    }

    /** Books of one group; a negative group id means every book. */
    public static List<Book> getBooks(int groupId) throws Exception {
        if (groupId < 0) {
            return getBooks();
        }
        List<Book> books = bookDao().getBooksByGroupId(groupId);
        return books == null ? new ArrayList<Book>() : books;
    }

    /** Lower-cased ids of every book on the shelf. */
    public static Map<String, String> getBookIds() throws Exception {
        // Keys are lower-cased, so callers must lower-case an id before a lookup. Ids that differ
        // only in case collapse into one entry, and the empty-string values carry nothing.
        Map<String, String> ids = new HashMap<>();
        for (Book b : getBooks()) {
            if (b.getBookID() != null) {
                ids.put(b.getBookID().toLowerCase(), "");
            }
        }
        return ids;
    }

    public static synchronized List<BookGroup> getGroups() {
        List<BookGroup> groups = null;
        String json = prefs().getString(KEY_GROUPS, null);
        if (json != null) {
            try {
                groups = Api.gson().fromJson(json, new TypeToken<List<BookGroup>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unreadable JSON gives an empty list, which then receives the root group.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        boolean hasRoot = false;
        for (BookGroup g : groups) {
            if (g.getGroupId() == ROOT_GROUP_ID) {
                hasRoot = true;
            }
        }
        if (!hasRoot) {
            // The added root group goes first but is not saved here. It is added again on every
            // read until a save writes it out.
            groups.add(0, new BookGroup(ROOT_GROUP_ID, ROOT_GROUP_NAME));
        }
        return groups;
    }

    private static void saveGroups(List<BookGroup> groups) {
        prefs().edit().putString(KEY_GROUPS, Api.gson().toJson(groups)).apply();
    }

    public static synchronized BookGroup getGroup(int groupId) {
        for (BookGroup g : getGroups()) {
            if (g.getGroupId() == groupId) {
                return g;
            }
        }
        return null;
    }

    /** The group with this name, made when missing (a null or empty name is the root group). */
    public static synchronized BookGroup ensureGroup(String name) {
        List<BookGroup> groups = getGroups();
        if (name == null || name.trim().length() == 0) {
            return groups.get(0);
        }
        // A new id is one more than the largest existing id: with groups 0, 2 and 5, a new name
        // gets 6.
        int max = ROOT_GROUP_ID;
        for (BookGroup g : groups) {
            // Names must match exactly: they are not trimmed and case counts.
            if (name.equals(g.getGroupName())) {
                return g;
            }
            max = Math.max(max, g.getGroupId());
        }
        BookGroup g = new BookGroup(max + 1, name);
        groups.add(g);
        saveGroups(groups);
        return g;
    }

    public static synchronized void removeGroup(int groupId) {
        // A request to remove the root group is ignored.
        if (groupId == ROOT_GROUP_ID) {
            return;
        }
        List<BookGroup> groups = getGroups();
        List<BookGroup> kept = new ArrayList<>();
        for (BookGroup g : groups) {
            if (g.getGroupId() != groupId) {
                kept.add(g);
            }
        }
        // Books in the removed group keep its id; ShelfInitTask later moves books with unknown
        // group ids into the root group.
        saveGroups(kept);
    }

    /** Books from the server by ids (joined with ":::"). */
    public static List<Book> fetchBooks(List<String> ids) throws Exception {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // Puts ":::" between ids, so [a, b] is sent as a:::b. An empty or null list returns
            // earlier with no server call.
            if (sb.length() > 0) {
                sb.append(":::");
            }
            sb.append(id);
        }
        List<Book> books = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BooksByIds", "ids", sb.toString());
        return books == null ? new ArrayList<Book>() : books;
    }

    /** Puts the books into a group of the local shelf (keeping what the shelf already knows of them). */
    public static int addBooks(List<Book> books, int groupId) throws Exception {
        int n = 0;
        for (Book b : books) {
            // A book that is already stored keeps its stored fields and only its group changes;
            // otherwise the passed book is saved as given.
            Book old = getBook(b.getBookID());
            Book target = old != null ? old : b;
            target.setGroupId(groupId);
            // Only saves that the DAO reports as successful are counted.
            if (saveBook(target)) {
                n++;
            }
        }
        return n;
    }
}
