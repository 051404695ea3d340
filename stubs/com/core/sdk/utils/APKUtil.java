// Replaces the in-house com.core.sdk framework: APK installation.
package com.core.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class APKUtil {

    /** Opens the system installer for the file. */
    public static void installApk(File file, Context context) {
        if (file == null || context == null || !file.exists()) {
            return;
        }
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            ToastUtil.show(context, "无法安装 " + file.getName());
        }
    }
}
