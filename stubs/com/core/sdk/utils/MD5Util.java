// Replaces the in-house com.core.sdk framework: MD5 digests as lower-case hex.
package com.core.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static String toMd5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Upper-case form of toMd5. */
    public static String toMd5_2(String s) {
        String m = toMd5(s);
        return m == null ? null : m.toUpperCase();
    }

    public static String toMd5(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } finally {
            in.close();
        }
    }
}
