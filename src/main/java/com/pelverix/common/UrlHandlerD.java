/*
 * Turns a bookdetail protocol link into the book detail screen; any other url, or one whose
 * argument is empty, gives false.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://bookdetail#&lt;bookId&gt;": opens the book's detail screen.
 */
public class UrlHandlerD implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // An empty argument is refused rather than opening the detail screen with no book id.
        if (!ProtocolUrl.is(url, "bookdetail") || ProtocolUrl.arg(url).length() == 0) {
            return false;
        }
        // The title is left empty and the calling screen's simple class name goes along.
        return ProtocolUrl.start(activity, com.pelverix.activity.BookDetailsActivity.buildIntentWithTitle(activity,
                ProtocolUrl.arg(url), "", activity.getClass().getSimpleName()));
    }
}
