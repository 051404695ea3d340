/*
 * Handles the readbook command, opening BookDetailsActivity through its action intent for the
 * decoded book id. The calling activity's simple class name is passed along with it.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://readbook#&lt;bookId&gt;": opens the book and starts reading it.
 */
public class UrlHandlerC implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // A readbook command with nothing after '#' is left to later handlers. The argument is
        // URL-decoded before use.
        if (!ProtocolUrl.is(url, "readbook") || ProtocolUrl.arg(url).length() == 0) {
            return false;
        }
        return ProtocolUrl.start(activity, com.pelverix.activity.BookDetailsActivity.buildActionIntent(activity,
                ProtocolUrl.arg(url), true, activity.getClass().getSimpleName()));
    }
}
