/*
 * Wraps the server's "BookExists" call in a BaseTask that yields whether the given book id is
 * still known to the server.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

/**
 * Whether the server still has a book.
 */
public final class BookExistsChecker {

    private BookExistsChecker() {
    }

    public static class CheckTask extends BaseTask {

        private final String bookId;

        public CheckTask(Context context, String bookId) {
            super(context);
            this.bookId = bookId;
        }

        @Override
        protected Object performTask() throws Exception {
            return Api.callBoolean("BookExists", "bookId", bookId);
        }

        /**
         * Overridden to false: this check asks for no error tips.
         */
        @Override
        protected boolean isShowErrorTips() {
            return false;
        }
    }
}
