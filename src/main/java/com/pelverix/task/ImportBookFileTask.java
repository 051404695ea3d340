package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.List;

/**
 * Imports local book files (txt, epub, pdf...) into the shelf: each file becomes a book whose id is taken from its
 * content, so a file imported twice stays one book.
 */
public class ImportBookFileTask extends BaseTask<Void> {

    private final List<File> files;
    private final BookGroup group;
    private boolean fromWifi;

    public ImportBookFileTask(Context context, List<File> files, BookGroup group) {
        super(context);
        this.files = files;
        this.group = group;
    }

    @Override
    protected Void performTask() throws Exception {
        if (files == null) {
            return null;
        }
        int groupId = group != null ? group.getGroupId() : UserUtil.getDefaultGroupId();
        for (File f : files) {
            if (f == null || !f.isFile() || f.length() == 0) {
                continue;
            }
            String id = BookIdFromFile.getIdFromFile(f);
            if (id.length() == 0 || ShelfStore.getBook(id) != null) {
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            String title = dot > 0 ? name.substring(0, dot) : name;
            Book book = new Book();
            book.setBookID(id);
            book.setBookTitle(title);
            book.setBookURL(f.getAbsolutePath());
            book.setBookFormat(dot > 0 ? name.substring(dot + 1).toLowerCase() : "txt");
            book.setGroupId(groupId);
            book.setDownloadTime(System.currentTimeMillis());
            ShelfStore.saveBook(book);
        }
        if (fromWifi) {
            // The shelf goes back to its root and reloads, where the uploaded book lands.
            BookShelfFragment.sendWifiUploadEvent(true);
        }
        return null;
    }

    public void setFromWifi(boolean fromWifi) {
        this.fromWifi = fromWifi;
    }

    public boolean isFromWifi() {
        return fromWifi;
    }
}
