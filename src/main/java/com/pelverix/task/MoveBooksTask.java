/*
 * Moves the app's folder from under oldPath to a folder of the same name under newPath, then
 * stores newPath as the download directory and sets PathUtil up on it. The result is FALSE only
 * when the target folder can't be made. Otherwise it is TRUE, even when the source folder doesn't
 * exist.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Moves the downloaded books from one storage directory to another (copy then delete) and makes the new one the
 * download directory.
 */
public class MoveBooksTask extends BaseTask {

    private final String oldPath;
    private final String newPath;

    public MoveBooksTask(Context context, String oldPath, String newPath) {
        super(context);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    protected Object performTask() throws Exception {
        // Only the app's folder (PathUtil.ROOT_PATH, "ireader/") moves, not the whole volume.
        String folder = new File(PathUtil.ROOT_PATH).getName();
        File from = new File(oldPath, folder);
        File to = new File(newPath, folder);
        // If the target can't be created, the download directory setting is left unchanged.
        if (!to.exists() && !to.mkdirs()) {
            return Boolean.FALSE;
        }
        // Canonical paths keep a folder from being moved onto itself when both paths lead to the
        // same place by links or "..".
        if (from.exists() && !from.getCanonicalPath().equals(to.getCanonicalPath())) {
            move(from, to);
        }
        UserUtil.setDownloadDir(newPath);
        PathUtil.init(newPath);
        return Boolean.TRUE;
    }

    private static void move(File from, File to) throws Exception {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File target = new File(to, f.getName());
            // Directories are recreated, filled recursively, and then deleted.
            if (f.isDirectory()) {
                target.mkdirs();
                move(f, target);
                f.delete();
            } else {
                // renameTo can fail, e.g. across volumes; the file is then copied by stream and
                // the source deleted.
                if (!f.renameTo(target)) {
                    IOUtil.saveFileForInputStream(target.getPath(), new FileInputStream(f));
                    f.delete();
                }
            }
        }
    }
}
