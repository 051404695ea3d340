// Replaces the in-house com.core.sdk framework: logging helpers over android.util.Log.
package com.core.sdk.core;

import android.util.Log;

public class LogUtil {

    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    private static String t(String tag) {
        return tag == null ? "core" : tag;
    }

    private static String m(Object msg) {
        return String.valueOf(msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(t(tag), m(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(t(tag), m(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(t(tag), m(msg));
    }

    public static void w(String tag, String msg, Throwable e) {
        if (enabled) Log.w(t(tag), m(msg), e);
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(t(tag), m(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        if (enabled) Log.e(t(tag), m(msg), e);
    }

    public static void v(String tag, String msg) {
        if (enabled) Log.v(t(tag), m(msg));
    }
}
