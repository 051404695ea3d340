/*
 * Runs whole-book downloads by id on one background thread, one after another. An id stays in
 * PENDING from download until its job ends, so repeat requests for the same id are dropped; clear
 * empties PENDING, which makes jobs already queued return without work. Each job refreshes the
 * book from the server, keeps the local shelf group, saves it, then hands it to
 * BookDownloadRoboTask.
 */
package com.pelverix.task;

import com.pelverix.model.Book;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background downloads of whole books by id (one at a time): the book's info goes to the shelf, then the book
 * itself is downloaded.
 */
public final class BookDownloadManager {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Set<String> PENDING = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BookDownloadManager() {
    }

    public static void download(final String bookId) {
        // add returns false when the id is already pending, so a second request for the same book
        // queues nothing.
        if (bookId == null || !PENDING.add(bookId)) {
            return;
        }
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!PENDING.contains(bookId)) {
                        return;
                    }
                    List<Book> books = ShelfStore.fetchBooks(Collections.singletonList(bookId));
                    if (!books.isEmpty()) {
                        Book book = books.get(0);
                        Book local = ShelfStore.getBook(bookId);
                        if (local != null) {
                            book.setGroupId(local.getGroupId());
                        }
                        ShelfStore.saveBook(book);
                        BookDownloadRoboTask.start(null, null, book);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Removed even after a failure, so the same book can be requested again later.
                    PENDING.remove(bookId);
                }
            }
        });
    }

    /** Drops the downloads that have not started yet. */
    public static void clear() {
        PENDING.clear();
    }
}
