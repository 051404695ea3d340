/*
 * Opens the user agreement page in WebViewActivity when the span's text is clicked, and draws the
 * link in the theme colour.
 */
package com.pelverix.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelverix.activity.WebViewActivity;

/**
 * The link to the user agreement in the login screen's text: opens the agreement page.
 */
public class AgreementClickSpan extends ClickableSpan {

    public static final String AGREEMENT_PATH = "/webapp/page/agreement.html";

    private final Context context;

    public AgreementClickSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // The page title is the Chinese text for "user agreement", and the address is
        // AGREEMENT_PATH passed through UrlUtil.buildUrl.
        context.startActivity(WebViewActivity.createIntent(context, "用户协议", UrlUtil.buildUrl(AGREEMENT_PATH), false));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link look with the theme colour and no underline.
        ds.setColor(ThemeUtil.getThemeColor());
        ds.setUnderlineText(false);
    }
}
