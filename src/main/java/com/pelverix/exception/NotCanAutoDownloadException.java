package com.pelverix.exception;

import com.pelverix.model.OnLineChapterInfo;

/**
 * A paid chapter that is not bought cannot be downloaded: it must be bought first.
 */
public class NotCanAutoDownloadException extends Exception {
    private OnLineChapterInfo chapterInfo;

    public NotCanAutoDownloadException(OnLineChapterInfo chapterInfo) {
        super("chapter " + (chapterInfo == null ? "" : chapterInfo.getId()) + " must be bought");
        this.chapterInfo = chapterInfo;
    }

    public OnLineChapterInfo getChapterInfo() {
        return chapterInfo;
    }
}
