package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.List;

/**
 * Deletes shelf groups and books (also from the user's server shelf). With clearBookFile the books of the
 * deleted groups go too, and the books' downloaded files; without it they go back to the root group.
 */
public class DeleteBookTask extends BaseTask<Void> {

    private final List<Integer> groupIds;
    private final List<String> bookIds;
    private final boolean clearBookFile;

    public DeleteBookTask(Context context, List<Integer> groupIds, List<String> bookIds, boolean clearBookFile) {
        super(context);
        this.groupIds = groupIds;
        this.bookIds = bookIds;
        this.clearBookFile = clearBookFile;
    }

    @Override
    protected Void performTask() throws Exception {
        if (groupIds != null) {
            for (Integer gid : groupIds) {
                if (gid == null) {
                    continue;
                }
                for (Book b : ShelfStore.getBooks(gid)) {
                    if (clearBookFile) {
                        deleteBook(b.getBookID());
                    } else {
                        b.setGroupId(ShelfStore.ROOT_GROUP_ID);
                        ShelfStore.saveBook(b);
                    }
                }
                ShelfStore.removeGroup(gid);
            }
        }
        if (bookIds != null) {
            for (String id : bookIds) {
                deleteBook(id);
            }
        }
        return null;
    }

    private void deleteBook(String id) throws Exception {
        User user = UserUtil.getUser();
        Book b = ShelfStore.getBook(id);
        ShelfStore.bookDao().deleteBook(id);
        if (clearBookFile && b != null) {
            deleteQuietly(new File(PathUtil.getBookFilePath(b)));
            deleteQuietly(new File(PathUtil.getChapterFilePath(id, "")));
        }
        if (user != null && id != null && id.length() >= 30) {
            try {
                Api.call("ShelfRemove", "uid", user.getUserID(), "bookId", id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void deleteQuietly(File f) {
        try {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File c : files) {
                        deleteQuietly(c);
                    }
                }
            }
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
