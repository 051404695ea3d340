// Stands in for ExoPlayer r1's util.Util: stream type from a file name, and the user agent string.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public final class Util {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Type of stream from the end of a file name or URL: .mpd DASH, .ism SmoothStreaming, .m3u8 HLS, else other. */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return TYPE_OTHER;
        }
        String f = fileName.toLowerCase(Locale.US);
        if (f.endsWith(".mpd")) {
            return TYPE_DASH;
        } else if (f.endsWith(".ism") || f.endsWith(".isml") || f.endsWith(".ism/manifest") || f.endsWith(".isml/manifest")) {
            return TYPE_SS;
        } else if (f.endsWith(".m3u8")) {
            return TYPE_HLS;
        }
        return TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.16";
    }
}
