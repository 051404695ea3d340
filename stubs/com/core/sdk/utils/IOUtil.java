// Replaces the in-house com.core.sdk framework: file helpers.
package com.core.sdk.utils;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    public static boolean fileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean mkDir(String path) {
        File f = new File(path);
        return f.isDirectory() || f.mkdirs();
    }

    private static void mkParent(File f) {
        File p = f.getAbsoluteFile().getParentFile();
        if (p != null && !p.exists()) {
            p.mkdirs();
        }
    }

    public static void saveFileForText(String path, String text) throws IOException {
        File f = new File(path);
        mkParent(f);
        OutputStream out = new FileOutputStream(f);
        try {
            out.write((text == null ? "" : text).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String getFileForText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        return bos.toByteArray();
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** Writes the stream to the file and closes the stream. */
    public static void saveFileForInputStream(String path, InputStream in) throws IOException {
        File f = new File(path);
        mkParent(f);
        OutputStream out = new FileOutputStream(f);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /** Copies the file from into the file to; the destination comes first, as the callers pass it. */
    public static boolean copyFile(String to, String from) {
        try {
            InputStream in = new FileInputStream(from);
            saveFileForInputStream(to, in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File f) {
        if (f == null || !f.exists()) {
            return false;
        }
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return f.delete();
    }

    /** The suffix with its dot (".apk"), lower-cased; "" when there is none. */
    public static String getFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        String n = StringUtil.getFileName(name);
        int dot = n.lastIndexOf('.');
        return dot >= 0 ? n.substring(dot).toLowerCase() : "";
    }

    public static String getFileSuffix(File f) {
        return f == null ? "" : getFileSuffix(f.getName());
    }

    public static String getFileNameNoSuffix(String path) {
        if (path == null) {
            return null;
        }
        String n = StringUtil.getFileName(path);
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    /** Free space in KB on the volume holding the path (or its nearest existing parent); -1 when none is found. */
    public static float getAvailCountForSDCard(String path) {
        try {
            File f = new File(path);
            while (f != null && !f.exists()) {
                f = f.getParentFile();
            }
            if (f == null) {
                return -1;
            }
            StatFs sf = new StatFs(f.getAbsolutePath());
            return sf.getAvailableBytes() / 1024f;
        } catch (Exception e) {
            return -1;
        }
    }
}
