/*
 * On a background thread named shelf-init, moves every local book whose group id is missing from
 * ShelfStore's group list into the root group. It then records the shelf version, marks the shelf
 * ready and finally posts onComplete to the main thread.
 */
package com.pelverix.task;

import android.os.Handler;
import android.os.Looper;

import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.UserUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Readies the local shelf for a shelf version: makes the root group and puts books of unknown groups back into
 * the root; then onComplete() runs on the main thread.
 */
public class ShelfInitTask {

    private final int shelfVersion;

    public ShelfInitTask(int shelfVersion) {
        this.shelfVersion = shelfVersion;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<Integer> ids = new HashSet<>();
                    // getGroups always includes the root group, so books already in the root group
                    // are never rewritten.
                    for (BookGroup g : ShelfStore.getGroups()) {
                        ids.add(g.getGroupId());
                    }
                    for (Book b : ShelfStore.getBooks()) {
                        if (!ids.contains(b.getGroupId())) {
                            b.setGroupId(ShelfStore.ROOT_GROUP_ID);
                            ShelfStore.saveBook(b);
                        }
                    }
                    UserUtil.setShelfVersion(shelfVersion);
                    UserUtil.setShelfReady(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete();
                    }
                });
            }
        }, "shelf-init").start();
    }

    /**
     * Empty hook for subclasses; it runs on the main looper.
     */
    protected void onComplete() {
    }
}
