/*
 * Lists the writable storage roots with their free space in megabytes, through a lazily created
 * singleton. getStorageInfos collects the primary external storage root and the volume root of
 * each app-specific external files directory, drops duplicates, then measures each root that is a
 * writable directory.
 */
package com.pelverix.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the books can be kept on.
 */
public class StorageUtil {

    private static StorageUtil instance;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

    private StorageUtil() {
    }

    /**
     * One volume: its root path and its free space in MB.
     */
    public static class StorageInfo {
        private final String path;
        private final long size;

        public StorageInfo(String path, long size) {
            this.path = path;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        /**
         * Free space in MB.
         */
        public long getSize() {
            return size;
        }
    }

    /**
     * The writable volumes (the primary one first).
     */
    public List<StorageInfo> getStorageInfos(Context context) {
        List<StorageInfo> list = new ArrayList<>();
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String p = dir.getAbsolutePath();
                // Cuts off the app-specific part to get the volume root, e.g.
                // /storage/X/Android/data/pkg/files gives /storage/X. A path without that part, or
                // starting with it, is kept whole.
                int i = p.indexOf("/Android/data/");
                String root = i > 0 ? p.substring(0, i) : p;
                // A root met twice is listed once, at its first-seen position, so the primary root
                // stays first.
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        for (String root : roots) {
            File f = new File(root);
            if (!f.isDirectory() || !f.canWrite()) {
                continue;
            }
            long free;
            try {
                StatFs fs = new StatFs(root);
                // Integer division truncates: 5,368,709,120 bytes give 5120 MB, and 1,048,575
                // bytes give 0.
                free = fs.getAvailableBytes() / (1024 * 1024);
            } catch (Exception e) {
                // If StatFs throws, File's usable space is used instead, with the same truncation.
                free = f.getUsableSpace() / (1024 * 1024);
            }
            list.add(new StorageInfo(root, free));
        }
        return list;
    }
}
