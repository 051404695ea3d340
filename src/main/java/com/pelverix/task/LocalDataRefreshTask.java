/*
 * Walks every shelf book and deletes a book only when all of these hold: its URL is an absolute
 * path, its id is shorter than 30 characters, and neither that path nor the book's PathUtil file
 * path exists. Books failing any of these tests are kept, and isShowErrorTips answers false.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * Cleans the local shelf: imported books whose file is gone are removed.
 */
public class LocalDataRefreshTask extends BaseTask<Boolean> {

    public LocalDataRefreshTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        for (Book b : ShelfStore.getBooks()) {
            String url = b.getBookURL();
            if (url != null && url.startsWith("/") && b.getBookID() != null && b.getBookID().length() < 30) {
                if (!new File(url).exists() && !new File(PathUtil.getBookFilePath(b)).exists()) {
                    ShelfStore.bookDao().deleteBook(b.getBookID());
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
