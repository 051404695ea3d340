package com.pelverix.task;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelverix.base.BaseTask;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports the books shipped in the app's assets (assets/books) into a shelf group, once.
 */
public class ImportBuiltInBookTask extends BaseTask {

    private static final String ASSET_DIR = "books";

    private final int groupId;

    public ImportBuiltInBookTask(Context context, int groupId) {
        super(context);
        this.groupId = groupId;
    }

    @Override
    protected Object performTask() throws Exception {
        AssetManager am = getContext().getAssets();
        String[] names;
        try {
            names = am.list(ASSET_DIR);
        } catch (Exception e) {
            names = null;
        }
        if (names == null || names.length == 0) {
            return Boolean.FALSE;
        }
        List<File> files = new ArrayList<>();
        File dir = new File(PathUtil.getDownloadDir(), "builtin");
        dir.mkdirs();
        for (String n : names) {
            File out = new File(dir, n);
            if (!out.exists()) {
                InputStream in = am.open(ASSET_DIR + "/" + n);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
            files.add(out);
        }
        com.pelverix.model.BookGroup group = ShelfStore.getGroup(groupId);
        new ImportBookFileTask(getContext(), files, group).performTask();
        return Boolean.TRUE;
    }
}
