/*
 * Keeps the current folder in dir, starting at external storage, or at the app's files folder when
 * that is missing. loadRows lists dir afresh each time: a ".." row for a readable parent, then
 * visible subfolders, then files whose extension is txt, epub or pdf. Tapping a folder replaces
 * dir and reloads. Tapping a file runs ImportBookFileTask for that one file and, on success, shows
 * a toast and asks the shelf to refresh.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;
import com.pelverix.task.ImportBookFileTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Imports local books: browses the folders of the device storage (folders first, then .txt, .epub and
 * .pdf files); a tap on a folder opens it, on a file imports it onto the shelf group given by the caller.
 */
public class FileBrowserActivity extends SimpleListActivity {

    private static final List<String> FORMATS = Arrays.asList("txt", "epub", "pdf");

    private File dir;

    public static Intent createIntent(Context context, int groupId) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("groupId", groupId);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        return "导入本地书";
    }

    @Override
    protected void onScreenCreated() {
        dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = getFilesDir();
        }
        showHeader(dir.getAbsolutePath());
    }

    /**
     * Returns the lower-cased text after the last dot, or "" when there is no dot. For example,
     * "Novel.TXT" gives "txt" and "a.tar.gz" gives "gz".
     */
    private static String ext(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase();
    }

    @Override
    protected List<Row> loadRows() {
        List<Row> rows = new ArrayList<Row>();
        File parent = dir.getParentFile();
        if (parent != null && parent.canRead()) {
            rows.add(new Row("..", "上一级", parent));
        }
        // listFiles returns null when the folder cannot be listed, which leaves at most the ".."
        // row.
        File[] kids = dir.listFiles();
        if (kids == null) {
            return rows;
        }
        List<File> files = new ArrayList<File>(Arrays.asList(kids));
        // File compares by path name, so the folder rows and the file rows each come out in name
        // order.
        Collections.sort(files);
        for (File f : files) {
            // Folders whose name starts with a dot are left out; files are filtered only by their
            // extension.
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                rows.add(new Row(f.getName() + "/", "文件夹", f));
            }
        }
        for (File f : files) {
            if (f.isFile() && FORMATS.contains(ext(f))) {
                // Size in whole kilobytes by integer division, so a file under 1024 bytes shows
                // "0KB".
                rows.add(new Row(f.getName(), f.length() / 1024 + "KB", f));
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        final File f = (File) row.data;
        if (f.isDirectory()) {
            dir = f;
            // The header follows the new folder before reloadRows lists it.
            headerText.setText(f.getAbsolutePath());
            reloadRows();
            return;
        }
        // groupId defaults to 0 when the caller passed none, and the group name is left empty.
        BookGroup group = new BookGroup(getIntent().getIntExtra("groupId", 0), "");
        new ImportBookFileTask(this, Collections.singletonList(f), group) {
            @Override
            protected void onSuccess(Void v) throws Exception {
                ToastUtil.show(FileBrowserActivity.this, "已导入《" + f.getName() + "》");
                SettingService.sendShelfRefreshEvent(FileBrowserActivity.this);
                BookShelfFragment.sendReloadEvent();
            }
        }.execute();
    }
}
