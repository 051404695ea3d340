package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf changes. With a book: puts the book on the local shelf (default group) and, for a user, on the server
 * shelf; the result is true. With a group: mode 1 makes the group, mode 2 renames it, mode 3 makes it and fills
 * it with the given books (fetched from the server when not on the device); the given books move into the group.
 * The result is the group.
 */
public class AddToShelfTask extends BaseTask {

    private final Book book;
    private final boolean silent;
    private final BookGroup group;
    private final int mode;
    private final List<String> bookIds;

    public AddToShelfTask(Context context, Book book, boolean silent) {
        super(context);
        this.book = book;
        this.silent = silent;
        this.group = null;
        this.mode = 0;
        this.bookIds = null;
    }

    public AddToShelfTask(Context context, BookGroup group, int mode, List<String> bookIds) {
        super(context);
        this.book = null;
        this.silent = false;
        this.group = group;
        this.mode = mode;
        this.bookIds = bookIds;
    }

    @Override
    protected Object performTask() throws Exception {
        if (book != null) {
            return addBook();
        }
        return saveGroup();
    }

    private Boolean addBook() throws Exception {
        Book old = ShelfStore.getBook(book.getBookID());
        if (old == null) {
            book.setGroupId(UserUtil.getDefaultGroupId());
            book.setDownloadTime(System.currentTimeMillis());
            ShelfStore.saveBook(book);
        }
        User user = UserUtil.getUser();
        if (user != null) {
            try {
                Api.call("ShelfAdd", "uid", user.getUserID(), "bookId", book.getBookID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ShelfStore.getBook(book.getBookID()) != null;
    }

    private BookGroup saveGroup() throws Exception {
        BookGroup result;
        if (mode == 2) {
            result = ShelfStore.getGroup(group.getGroupId());
            if (result == null) {
                throw new Exception("分组不存在");
            }
            ShelfStore.removeGroup(result.getGroupId());
            BookGroup renamed = ShelfStore.ensureGroup(group.getGroupName());
            for (Book b : ShelfStore.getBooks(result.getGroupId())) {
                b.setGroupId(renamed.getGroupId());
                ShelfStore.saveBook(b);
            }
            result = renamed;
        } else {
            result = ShelfStore.ensureGroup(group.getGroupName());
        }
        if (bookIds != null && !bookIds.isEmpty()) {
            List<String> missing = new ArrayList<>();
            for (String id : bookIds) {
                Book b = ShelfStore.getBook(id);
                if (b == null) {
                    missing.add(id);
                } else {
                    b.setGroupId(result.getGroupId());
                    ShelfStore.saveBook(b);
                }
            }
            if (!missing.isEmpty()) {
                ShelfStore.addBooks(ShelfStore.fetchBooks(missing), result.getGroupId());
            }
        }
        return result;
    }
}
