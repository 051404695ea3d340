package com.pelverix.activity.sign;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The weekly prize panel: after seven signed days the prize can be drawn; once drawn it names the prize.
 * It is ready when the signer can draw or has a prize; pause/resume hide and show it.
 */
public class PrizeHelper implements View.OnClickListener {

    private final LinearLayout view;
    private final TextView text;
    private final Button draw;
    private Signer signer;

    public static PrizeHelper create(Activity activity) {
        return new PrizeHelper(activity);
    }

    private PrizeHelper(Activity activity) {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(pad, pad, pad, pad);
        text = new TextView(activity);
        draw = new Button(activity);
        draw.setText("抽奖");
        draw.setOnClickListener(this);
        view.addView(text);
        view.addView(draw);
        view.setVisibility(View.GONE);
    }

    public View getView() {
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void bind(Signer signer) {
        this.signer = signer;
        String prize = signer.getPrizeName();
        if (prize != null && prize.length() > 0) {
            text.setText("本周奖品：" + prize);
            draw.setVisibility(View.GONE);
        } else {
            text.setText(signer.getNextAction() == Signer.NextAction.DRAWER ? "本周已签满7天，可以抽奖了" : "本周签满7天可抽奖");
            draw.setVisibility(signer.getNextAction() == Signer.NextAction.DRAWER ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isReady() {
        return signer != null && (signer.getNextAction() == Signer.NextAction.DRAWER
                || (signer.getPrizeName() != null && signer.getPrizeName().length() > 0));
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE && view.getParent() != null;
    }

    public void pause() {
        view.setVisibility(View.GONE);
    }

    public void resume() {
        view.setVisibility(View.VISIBLE);
    }

    public void resumeState() {
        if (isReady()) {
            resume();
        }
    }

    public void release() {
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer != null) {
            signer.notifyClick(ClickEvent.EVENT_DRAWER);
        }
    }
}
