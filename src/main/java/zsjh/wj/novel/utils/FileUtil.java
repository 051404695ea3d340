/*
 * Reads a whole asset into a String by copying it in 4 KB chunks to memory and decoding once as
 * UTF-8 at the end, so multibyte characters split across chunks still decode correctly.
 */
package zsjh.wj.novel.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text asset; readFile is the same call under the other callers' name. Returns "" when the
 * asset is missing.
 */
public class FileUtil {

    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e(e);
            return "";
        } finally {
            // in stays null when open failed, and any failure to close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readFile(Context context, String name) {
        return readAsset(context, name);
    }
}
