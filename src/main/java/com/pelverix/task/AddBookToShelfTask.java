/*
 * Returns a message for the screen, taken from the server for a signed-in user or chosen on the
 * device for a guest. It then makes sure the book is on the local shelf as well.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.util.UserUtil;

import java.util.Collections;
import java.util.List;

/**
 * Adds a book (by id) to the shelf: the server's shelf for a user and the local shelf. The result is the server's
 * message ("添加成功" or "已在书架").
 */
public class AddBookToShelfTask extends BaseTask {

    private final String bookId;
    private SF sourceFlag;

    public AddBookToShelfTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    public AddBookToShelfTask setSourceFlag(SF sourceFlag) {
        this.sourceFlag = sourceFlag;
        return this;
    }

    @Override
    protected Object performTask() throws Exception {
        String msg;
        User user = UserUtil.getUser();
        if (user != null) {
            msg = Api.callString("ShelfAdd", "uid", user.getUserID(), "bookId", bookId,
                    "sf", sourceFlag == null ? null : Api.gson().toJson(sourceFlag));
        } else {
            // A guest's message depends only on whether the book is already on the local shelf.
            msg = ShelfStore.getBook(bookId) != null ? "已在书架" : "添加成功";
        }
        // Also runs for signed-in users, so a book added on the server appears on the device too;
        // its details are fetched from the server and placed in the default group.
        if (ShelfStore.getBook(bookId) == null) {
            List<Book> books = ShelfStore.fetchBooks(Collections.singletonList(bookId));
            ShelfStore.addBooks(books, UserUtil.getDefaultGroupId());
        }
        return msg;
    }

    public String getBookId() {
        return bookId;
    }
}
