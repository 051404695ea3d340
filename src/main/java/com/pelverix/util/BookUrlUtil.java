package com.pelverix.util;

import com.pelverix.net.ServerHost;

import java.security.MessageDigest;

/**
 * Helpers for book URLs and file names: a URL's hash (the name its file is kept under), the absolute
 * URL of a book file, and the characters a line must not start with.
 */
public class BookUrlUtil {

    /** Punctuation that may not begin a line (it stays at the end of the line before). */
    private static final String NO_BREAK_CHARS = "，。、；：？！）》」』】〕〉”’,.;:?!)]}>…—～%";

    private BookUrlUtil() {
    }

    /**
     * The MD5 of the text, as 32 lowercase hex digits ("" for null).
     */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file name a downloaded URL is kept under.
     */
    public static String toFileName(String url) {
        return hash(url);
    }

    /**
     * The absolute URL of a book file the server named (a path gets the server's address); null stays null.
     */
    public static String resolve(String bookUrl) {
        if (bookUrl == null || bookUrl.trim().length() == 0) {
            return bookUrl;
        }
        return ServerHost.rewrite(bookUrl.trim());
    }

    public static boolean isNoBreakChar(char c) {
        return NO_BREAK_CHARS.indexOf(c) >= 0;
    }
}
