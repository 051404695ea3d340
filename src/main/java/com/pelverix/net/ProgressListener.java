package com.pelverix.net;

import java.io.File;

/**
 * Told how much of an upload was sent.
 */
public interface ProgressListener {
    /**
     * @param current bytes sent so far
     * @param total   bytes of the whole body (-1 when unknown)
     * @param file    the file being sent
     */
    void onProgress(long current, long total, File file);
}
