package com.pelverix.activity.sign;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "share the prize page" panel shown after signing in: the share text and a share button.
 * pause/resume hide and show it; resumeState shows it again when the signer's next action is sharing.
 */
public class ShareHelper implements View.OnClickListener {

    private final LinearLayout view;
    private final TextView text;
    private Signer signer;

    public static ShareHelper create(Activity activity) {
        return new ShareHelper(activity);
    }

    private ShareHelper(Activity activity) {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(pad, pad, pad, pad);
        text = new TextView(activity);
        Button share = new Button(activity);
        share.setText("分享");
        share.setOnClickListener(this);
        view.addView(text);
        view.addView(share);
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
        text.setText(signer.getShareText());
    }

    public void pause() {
        view.setVisibility(View.GONE);
    }

    public void resume() {
        view.setVisibility(View.VISIBLE);
    }

    public void resumeState() {
        if (signer != null && signer.getNextAction() == Signer.NextAction.SHARE) {
            resume();
        }
    }

    public void release() {
        signer = null;
    }

    @Override
    public void onClick(View v) {
        if (signer != null) {
            signer.notifyClick(ClickEvent.EVENT_SHARE);
        }
    }
}
