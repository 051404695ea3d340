package com.pelverix.net;

/**
 * The one host setting. Every server host the code names is a placeholder for the same server; the system
 * property "novel.server" (default http://127.0.0.1:8808) says where it is, and every URL builder asks here.
 */
public final class ServerHost {
    public static final String PROPERTY = "novel.server";
    public static final String DEFAULT = "http://127.0.0.1:8808";

    private ServerHost() {
    }

    /** Scheme, host and port of the server, without a trailing slash. Read on every call. */
    public static String base() {
        String s = System.getProperty(PROPERTY);
        if (s == null || s.trim().length() == 0) {
            s = DEFAULT;
        }
        s = s.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** The server URL of a path ("/api/Login"); a path without a leading slash gets one. */
    public static String url(String path) {
        if (path == null || path.length() == 0) {
            return base() + "/";
        }
        return base() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Points any http(s) URL at the server, keeping its path and query; a relative path becomes url(path).
     * Null, empty and other schemes (market:, file:, javascript:, data:) come back unchanged.
     */
    public static String rewrite(String anyUrl) {
        if (anyUrl == null || anyUrl.length() == 0) {
            return anyUrl;
        }
        String lower = anyUrl.toLowerCase();
        int start;
        if (lower.startsWith("http://")) {
            start = 7;
        } else if (lower.startsWith("https://")) {
            start = 8;
        } else if (lower.startsWith("//")) {
            start = 2;
        } else if (anyUrl.startsWith("/")) {
            return url(anyUrl);
        } else {
            return anyUrl;
        }
        if (isOurs(anyUrl)) {
            return anyUrl;
        }
        int end = start;
        while (end < anyUrl.length() && "/?#".indexOf(anyUrl.charAt(end)) < 0) {
            end++;
        }
        String rest = anyUrl.substring(end);
        if (rest.length() == 0 || rest.charAt(0) != '/') {
            rest = "/" + rest;
        }
        return base() + rest;
    }

    /** True when the URL already points at the server. */
    public static boolean isOurs(String url) {
        if (url == null) {
            return false;
        }
        String b = base();
        return url.equals(b) || url.startsWith(b + "/") || url.startsWith(b + "?");
    }
}
