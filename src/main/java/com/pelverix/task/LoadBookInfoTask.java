/*
 * Fetches a book's details from the server with the current user's id (empty when nobody is logged
 * in) and the from value. If that book is already on the shelf, the fetched book replaces the
 * stored one but keeps the stored group id. Shelf-store failures are only printed, so the details
 * are still returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.util.UserUtil;

/**
 * The details of a book (book, prices, related books, comments...). A copy of the book on the shelf gets the
 * fresh data.
 */
public class LoadBookInfoTask extends BaseTask {

    private final String bookId;
    private final String from;

    public LoadBookInfoTask(Context context, String bookId, String from) {
        super(context);
        this.bookId = bookId;
        this.from = from;
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        BookInfo info = Api.call(BookInfo.class, "BookInfo", "bookId", bookId, "uid", user == null ? "" : user.getUserID(), "from", from);
        // A null response, or one without a book, skips the shelf update and is returned as is.
        if (info != null && info.getBook() != null) {
            try {
                Book local = ShelfStore.getBook(info.getBook().getBookID());
                if (local != null) {
                    info.getBook().setGroupId(local.getGroupId());
                    ShelfStore.saveBook(info.getBook());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
