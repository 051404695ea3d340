package com.pelverix.common;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.ToastUtil;

/**
 * Parsing of the page commands "protocol://&lt;command&gt;#&lt;argument&gt;" and starting activities for them.
 */
final class ProtocolUrl {

    static final String PREFIX = "protocol://";

    private ProtocolUrl() {
    }

    /** True when url is the command (case ignored). */
    static boolean is(String url, String command) {
        if (url == null || !url.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            return false;
        }
        String rest = url.substring(PREFIX.length());
        int hash = rest.indexOf('#');
        String cmd = hash < 0 ? rest : rest.substring(0, hash);
        if (cmd.endsWith("/")) {
            cmd = cmd.substring(0, cmd.length() - 1);
        }
        return cmd.equalsIgnoreCase(command);
    }

    /** The decoded text after '#', "" when there is none. */
    static String arg(String url) {
        int hash = url.indexOf('#');
        if (hash < 0) {
            return "";
        }
        try {
            return java.net.URLDecoder.decode(url.substring(hash + 1), "UTF-8");
        } catch (Exception e) {
            return url.substring(hash + 1);
        }
    }

    /** Starts the intent; a missing app ends in a toast instead of an error. */
    static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(context, "没有应用可执行此操作!");
        }
        return true;
    }
}
