package com.pelverix.core.signlebuy;

import com.pelverix.model.OnLineChapterInfo;

/**
 * What the chapter-purchase page ({@link SignleBuyView}) tells its screen besides the panel's actions.
 */
public interface BuyViewListener {

    /** The user moved to another chapter of the list. */
    void onChapterSelected(OnLineChapterInfo chapterInfo);
}
