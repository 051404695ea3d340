/*
 * Builds the shelf view from either a book id or a group. With a book id, a stored book whose id
 * has at least 30 characters is refetched and saved, and the group holding that book is chosen
 * (the root if the book is not stored). Otherwise the given group, or the root, is used. The task
 * then collects every non-root group and returns the chosen group's books. Only a root-group load
 * refreshes the static recommendation list, which the static getters and removeRecommend share
 * across tasks and threads.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.User;
import com.pelverix.model.resp.BSRecommendInfo;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the shelf. With a group: the group's books (the root group also refreshes the recommendations shown at
 * the top of the shelf) and the group list. With a book id: refreshes that book's data from the server on the
 * shelf (its chapter update times) and loads its group.
 */
public class LoadBookShelfTask extends BaseTask<List<Book>> {

    /**
     * Process-wide list. Multi-step reads and writes lock on the list itself, because the
     * synchronized wrapper only guards single calls.
     */
    private static final List<BSRecommendInfo> RECOMMENDS = Collections.synchronizedList(new ArrayList<BSRecommendInfo>());
    /**
     * Preferences file with one true flag for each recommendation id the user closed;
     * loadRecommends skips those ids.
     */
    private static final String PREFS = "shelf_recommend";

    private final String bookId;
    private BookGroup group;
    private List<BookGroup> groupList;

    public LoadBookShelfTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    public LoadBookShelfTask(Context context, BookGroup group) {
        super(context);
        this.bookId = null;
        this.group = group;
    }

    @Override
    protected List<Book> performTask() throws Exception {
        if (bookId != null) {
            Book local = ShelfStore.getBook(bookId);
            // Only a book already on the shelf with an id of 30 or more characters is refetched;
            // other books are used as stored.
            if (local != null && bookId.length() >= 30) {
                List<Book> fresh = ShelfStore.fetchBooks(Collections.singletonList(bookId));
                if (!fresh.isEmpty()) {
                    Book b = fresh.get(0);
                    // The saved copy keeps the stored group id rather than the server's, so the
                    // book stays in its shelf group.
                    b.setGroupId(local.getGroupId());
                    ShelfStore.saveBook(b);
                    local = b;
                }
            }
            // The book-id constructor never sets the group, so it is resolved here from the book.
            if (group == null) {
                group = ShelfStore.getGroup(local != null ? local.getGroupId() : ShelfStore.ROOT_GROUP_ID);
            }
        }
        if (group == null) {
            group = ShelfStore.getGroup(ShelfStore.ROOT_GROUP_ID);
        }
        groupList = new ArrayList<>();
        for (BookGroup g : ShelfStore.getGroups()) {
            // The shelf shows the root as the shelf itself, not as one of its groups.
            if (g.getGroupId() != ShelfStore.ROOT_GROUP_ID) {
                groupList.add(g);
            }
        }
        List<Book> books = ShelfStore.getBooks(group.getGroupId());
        // A book-id load that resolves to the root does not refresh recommendations. The whole
        // shelf is passed so that a book in any group counts as already shelved.
        if (bookId == null && group.getGroupId() == ShelfStore.ROOT_GROUP_ID) {
            loadRecommends(ShelfStore.getBooks());
        }
        return books;
    }

    /**
     * Keeps at most one recommendation: the first one with a non-null id that the user has not
     * closed and that matches no shelf book, ignoring case. For example, from [A closed, B
     * shelved, C, D] only C is kept. A null response clears the list. Any exception is printed and
     * leaves the previous list in place.
     */
    private void loadRecommends(List<Book> shelf) {
        try {
            User user = UserUtil.getUser();
            List<RecommendBook> list = Api.call(new TypeToken<List<RecommendBook>>() {
            }.getType(), "RecommendBooks2", "uid", user == null ? "" : user.getUserID());
            List<BSRecommendInfo> infos = new ArrayList<>();
            if (list != null) {
                SharedPreferences removed = prefs();
                for (RecommendBook r : list) {
                    if (r.getBookId() == null || removed.getBoolean(r.getBookId(), false)) {
                        continue;
                    }
                    boolean onShelf = false;
                    for (Book b : shelf) {
                        if (r.getBookId().equalsIgnoreCase(b.getBookID())) {
                            onShelf = true;
                        }
                    }
                    if (onShelf) {
                        continue;
                    }
                    BSRecommendInfo info = new BSRecommendInfo();
                    info.setRecommendId(r.getBookId());
                    // Uses the book name, and falls back to the title when the name is null.
                    info.setTitle(r.getBookName() != null ? r.getBookName() : r.getTitle());
                    info.setCover(r.getBookCover());
                    info.setDesc(r.getRecommendTxt());
                    // A tap opens the daily recommendation cards (land 28).
                    MsgLandModel land = new MsgLandModel();
                    land.setLandType(28);
                    info.setLand(land);
                    infos.add(info);
                    break;
                }
            }
            // Clears and refills under one lock, so getRecommendList never copies a half-replaced
            // list.
            synchronized (RECOMMENDS) {
                RECOMMENDS.clear();
                RECOMMENDS.addAll(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences prefs() {
        return ShelfStore.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public BookGroup getGroup() {
        return group;
    }

    public List<BookGroup> getGroupList() {
        return groupList;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while loads or removals
     * change the shared list.
     */
    public static List<BSRecommendInfo> getRecommendList() {
        synchronized (RECOMMENDS) {
            return new ArrayList<>(RECOMMENDS);
        }
    }

    public static int getRecommendCount() {
        return RECOMMENDS.size();
    }

    /**
     * Clears only the in-memory list; closed ids stay in the preferences.
     */
    public static void resetRecommendState() {
        RECOMMENDS.clear();
    }

    /** The user closed a recommendation: it is not shown again. */
    public static void removeRecommend(String recommendId) {
        if (recommendId == null) {
            return;
        }
        synchronized (RECOMMENDS) {
            // Walks backwards, so removing an index does not shift entries still to be checked;
            // every entry with that id is removed.
            for (int i = RECOMMENDS.size() - 1; i >= 0; i--) {
                if (recommendId.equals(RECOMMENDS.get(i).getRecommendId())) {
                    RECOMMENDS.remove(i);
                }
            }
        }
        // The closed flag is saved even when no entry matched, so later loads still skip that id.
        prefs().edit().putBoolean(recommendId, true).apply();
    }
}
