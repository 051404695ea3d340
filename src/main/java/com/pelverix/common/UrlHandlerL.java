/*
 * Finishes the web screen's activity when the page sends the close protocol link.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://close#": closes the web screen.
 */
public class UrlHandlerL implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // Any other url gives false and leaves the activity open.
        if (!ProtocolUrl.is(url, "close")) {
            return false;
        }
        activity.finish();
        return true;
    }
}
