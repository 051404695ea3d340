/*
 * Asks the server for one page of a book's comments, parsed as BookCommentNew, with the sort order
 * sent as its numeric value.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.CommentOrderType;
import com.pelverix.model.BookCommentNew;

/**
 * One page of a book's comments in an order.
 */
public class BookCommentLoadTask extends BaseTask {

    private final String bookId;
    private final CommentOrderType order;
    private final int page;

    public BookCommentLoadTask(Context context, String bookId, CommentOrderType order, int page) {
        super(context);
        this.bookId = bookId;
        this.order = order;
        this.page = page;
    }

    @Override
    protected Object performTask() throws Exception {
        // A null order is sent as 0 instead of failing on getValue().
        return Api.call(BookCommentNew.class, "BookComments", "bookId", bookId,
                "order", order == null ? 0 : order.getValue(), "page", page);
    }

    /**
     * Lets the caller tell which page a finished result belongs to.
     */
    public int getPage() {
        return page;
    }
}
