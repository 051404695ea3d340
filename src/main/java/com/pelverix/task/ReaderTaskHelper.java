package com.pelverix.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background worker of the reader's small jobs (saving positions, logs): made at start-up, made ready again
 * before a book is opened.
 */
public final class ReaderTaskHelper {

    private static ExecutorService executor;

    private ReaderTaskHelper() {
    }

    public static synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static void prepare() {
        init();
    }
}
