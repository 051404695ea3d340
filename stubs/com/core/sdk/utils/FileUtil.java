// Replaces the in-house com.core.sdk framework: text file and asset helpers.
package com.core.sdk.utils;

import java.io.IOException;

public class FileUtil {

    public static void saveTextToFilePath(String path, String text) throws IOException {
        IOUtil.saveFileForText(path, text);
    }

    public static String getTextByFilePath(String path) throws IOException {
        return IOUtil.getFileForText(path);
    }
}
