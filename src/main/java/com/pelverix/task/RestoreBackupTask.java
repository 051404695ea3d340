package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.db.DatabaseHelper;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Restores a backup: the backup zip's "databases/" entries replace the app's databases, every other entry goes
 * under the app's storage root. The zip is deleted afterwards.
 */
public class RestoreBackupTask extends BaseTask<Boolean> {

    public RestoreBackupTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        File zip = new File(PathUtil.getBackupZipPath());
        if (!zip.isFile()) {
            throw new Exception("备份文件不存在");
        }
        File dbDir = getContext().getDatabasePath("x").getParentFile();
        File root = new File(PathUtil.ROOT_PATH == null ? PathUtil.getDownloadDir() : PathUtil.ROOT_PATH);
        DatabaseHelper.release(); // the database files are replaced below; the next use opens the restored ones
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName();
                if (e.isDirectory() || name.contains("..")) {
                    continue;
                }
                File out = name.startsWith("databases/") ? new File(dbDir, name.substring("databases/".length())) : new File(root, name);
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
        zip.delete();
        return Boolean.TRUE;
    }
}
