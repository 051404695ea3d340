package com.pelverix.activity.sign;

import android.app.Activity;

/**
 * The "share the prize page" panel shown after signing in: the share text and a share button.
 * pause/resume hide and show it; resumeState shows it again when the signer's next action is sharing.
 */
public class ShareHelper extends SignPanel {

    public static ShareHelper create(Activity activity) {
        return new ShareHelper(activity);
    }

    private ShareHelper(Activity activity) {
        super(activity, "分享", ClickEvent.EVENT_SHARE);
    }

    public void bind(Signer signer) {
        this.signer = signer;
        text.setText(signer.getShareText());
    }

    public void resumeState() {
        if (signer != null && signer.getNextAction() == Signer.NextAction.SHARE) {
            resume();
        }
    }
}
