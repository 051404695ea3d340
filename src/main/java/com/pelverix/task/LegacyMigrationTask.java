package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Brings a shelf from an older version up to date: every book must sit in a group that exists (else the root).
 */
public class LegacyMigrationTask extends BaseTask<Boolean> {

    public LegacyMigrationTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        Set<Integer> groupIds = new HashSet<>();
        for (BookGroup g : ShelfStore.getGroups()) {
            groupIds.add(g.getGroupId());
        }
        List<Book> books = ShelfStore.getBooks();
        for (Book b : books) {
            if (!groupIds.contains(b.getGroupId())) {
                b.setGroupId(ShelfStore.ROOT_GROUP_ID);
                ShelfStore.saveBook(b);
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
