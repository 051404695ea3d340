// Replaces the in-house com.core.sdk framework: text file and asset helpers.
package com.core.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static void saveTextToFilePath(String path, String text) throws IOException {
        IOUtil.saveFileForText(path, text);
    }

    public static String getTextByFilePath(String path) throws IOException {
        return IOUtil.getFileForText(path);
    }

    /** Text of an asset file (UTF-8); null when it cannot be read. */
    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return new String(IOUtil.readBytes(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Same as readAsset. */
    public static String readFile(Context context, String name) {
        return readAsset(context, name);
    }
}
