/*
 * Builds a sign-in panel in code: a vertical layout holding a text above one button. Button clicks
 * go to the bound signer as this panel's fixed ClickEvent. The panel stays hidden until resume
 * makes it visible, and pause hides it again. release drops the signer, so later clicks do
 * nothing. getView detaches the layout from any earlier parent so that a host can add it again.
 */
package com.pelverix.activity.sign;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel of the sign-in screen made in code: a text and one button that tells the signer its click event.
 * It starts hidden; pause/resume hide and show it. Base of PrizeHelper and ShareHelper.
 */
public abstract class SignPanel implements View.OnClickListener {

    private final LinearLayout view;
    protected final TextView text;
    protected final Button button;
    private final ClickEvent event;
    protected Signer signer;

    protected SignPanel(Activity activity, String label, ClickEvent event) {
        this.event = event;
        // 16dp of padding converted to pixels, so at a density of 2.0 this is 32 px on each side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(pad, pad, pad, pad);
        text = new TextView(activity);
        button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(this);
        view.addView(text);
        view.addView(button);
        view.setVisibility(View.GONE);
    }

    public View getView() {
        // Android throws when a view that already has a parent is added to another container, so
        // the old parent gives it up first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public boolean isShowing() {
        // A panel that was resumed but never attached, or was just detached by getView, has no
        // parent and counts as not showing.
        return view.getVisibility() == View.VISIBLE && view.getParent() != null;
    }

    public void pause() {
        view.setVisibility(View.GONE);
    }

    public void resume() {
        view.setVisibility(View.VISIBLE);
    }

    public void release() {
        signer = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a signer is bound, or after release, are dropped.
        if (signer != null) {
            signer.notifyClick(event);
        }
    }
}
