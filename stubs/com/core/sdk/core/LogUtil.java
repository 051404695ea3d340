// Replaces the in-house com.core.sdk framework: logging helpers over android.util.Log.
package com.core.sdk.core;

import android.util.Log;

public class LogUtil {

    private static String t(String tag) {
        return tag == null ? "core" : tag;
    }

    private static String m(Object msg) {
        return String.valueOf(msg);
    }

    public static void d(String tag, String msg) {
        Log.d(t(tag), m(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(t(tag), m(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(t(tag), m(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(t(tag), m(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(t(tag), m(msg), e);
    }
}
