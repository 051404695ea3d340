package com.pelverix.activity.sign;

import android.app.Activity;
import android.view.View;

/**
 * The weekly prize panel: after seven signed days the prize can be drawn; once drawn it names the prize.
 * It is ready when the signer can draw or has a prize; pause/resume hide and show it.
 */
public class PrizeHelper extends SignPanel {

    public static PrizeHelper create(Activity activity) {
        return new PrizeHelper(activity);
    }

    private PrizeHelper(Activity activity) {
        super(activity, "抽奖", ClickEvent.EVENT_DRAWER);
    }

    public void bind(Signer signer) {
        this.signer = signer;
        String prize = signer.getPrizeName();
        if (prize != null && prize.length() > 0) {
            text.setText("本周奖品：" + prize);
            button.setVisibility(View.GONE);
        } else {
            text.setText(signer.getNextAction() == Signer.NextAction.DRAWER ? "本周已签满7天，可以抽奖了" : "本周签满7天可抽奖");
            button.setVisibility(signer.getNextAction() == Signer.NextAction.DRAWER ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isReady() {
        return signer != null && (signer.getNextAction() == Signer.NextAction.DRAWER
                || (signer.getPrizeName() != null && signer.getPrizeName().length() > 0));
    }

    public void resumeState() {
        if (isReady()) {
            resume();
        }
    }
}
