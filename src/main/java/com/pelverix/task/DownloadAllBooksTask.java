package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a list of books on the shelf and queues their downloads.
 */
public class DownloadAllBooksTask extends BaseTask<Boolean> {

    private final List<Book> books;

    public DownloadAllBooksTask(Context context, List<Book> books) {
        super(context);
        this.books = books == null ? new ArrayList<Book>() : books;
    }

    @Override
    protected Boolean performTask() throws Exception {
        List<Book> add = new ArrayList<>();
        for (Book b : books) {
            if (ShelfStore.getBook(b.getBookID()) == null) {
                add.add(b);
            }
        }
        ShelfStore.addBooks(add, UserUtil.getDefaultGroupId());
        for (Book b : books) {
            BookDownloadRoboTask.start(getContext(), null, b);
        }
        return Boolean.TRUE;
    }
}
