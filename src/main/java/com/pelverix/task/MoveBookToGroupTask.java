/*
 * Sets the group of the given shelf books and saves each one. The result counts only the books
 * whose save succeeded.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

/**
 * Moves shelf books into a group; the result is how many moved.
 */
public class MoveBookToGroupTask extends BaseTask<Integer> {

    private final List<String> bookIds;
    private final int groupId;

    public MoveBookToGroupTask(Context context, List<String> bookIds, int groupId) {
        super(context);
        this.bookIds = bookIds;
        this.groupId = groupId;
    }

    @Override
    protected Integer performTask() throws Exception {
        int n = 0;
        // A null list, or a target that is neither the root group nor an existing group, moves
        // nothing and gives 0.
        if (bookIds == null || (groupId != ShelfStore.ROOT_GROUP_ID && ShelfStore.getGroup(groupId) == null)) {
            return n;
        }
        for (String id : bookIds) {
            Book b = ShelfStore.getBook(id);
            // Unknown ids are skipped, e.g. three ids with one unknown and one failed save give 1.
            if (b != null) {
                b.setGroupId(groupId);
                if (ShelfStore.saveBook(b)) {
                    n++;
                }
            }
        }
        return n;
    }
}
