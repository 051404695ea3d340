// Replaces the in-house com.core.sdk framework: string helpers.
package com.core.sdk.utils;

import java.net.URLDecoder;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.US);
    }

    /** Removes line breaks and surrounding blanks. */
    public static String replaceTrim_R_N(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\r", "").replace("\n", "").trim();
    }

    /** URL-decodes (UTF-8) a string; returns it unchanged when it is not encoded validly. */
    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The last path segment of a URL or path, without query or fragment. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String s = url;
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        int h = s.indexOf('#');
        if (h >= 0) {
            s = s.substring(0, h);
        }
        int slash = Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\'));
        return slash >= 0 ? s.substring(slash + 1) : s;
    }
}
