package com.pelverix.core.wdiget;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.PageInfo;

/**
 * The reader's page-turn helpers; here the debug log of a page.
 */
public class CurlView {

    /** Logs where a page stands and its text. */
    public static void logPageInfoText(String tag, PageInfo pageInfo) {
        if (pageInfo == null) {
            LogUtil.d(tag, "pageInfo is null");
            return;
        }
        LogUtil.d(tag, "chapter=" + pageInfo.getChapterIndex() + ",page=" + pageInfo.getPageIndex() + "/"
                + pageInfo.getPageCount() + ",chars=" + pageInfo.getStartOffset() + "-" + pageInfo.getEndOffset()
                + ",text=" + pageInfo.getText());
    }
}
