package com.pelverix.core.signlebuy;

import android.os.Bundle;
import android.view.View;

import com.pelverix.model.OnLineChapterInfo;

/**
 * What a chapter's buy panel ({@link BuyView}) asks of its screen: buy the chapter, buy in batch,
 * open VIP, switch auto-buy, and bind the phone number (when the account needs it before buying).
 */
public interface BuyCallback {

    /** The buy button of the panel was tapped (by default: {@link #onBuyChapter}). */
    default void onBuyClick(View view, OnLineChapterInfo info, Bundle data) {
        onBuyChapter(view, info, data);
    }

    /** Buys the chapter; screens that take the tap in onBuyClick need not implement it. */
    default void onBuyChapter(View view, OnLineChapterInfo info, Bundle data) {
    }

    void onBatchBuy(OnLineChapterInfo info);

    void onOpenVip(OnLineChapterInfo info);

    void onAutoBuyChanged(boolean isChecked);

    /** Fetches the user's token again. */
    void refreshUserToken();
}
