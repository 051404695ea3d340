/*
 * Opens the special book list screen for a booklist protocol link, passing the link's argument as
 * the list id; any other url gives false.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://booklist#&lt;seriesId&gt;": opens a book list.
 */
public class UrlHandlerJ implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // An empty argument gives false instead of a list screen with no id.
        if (!ProtocolUrl.is(url, "booklist") || ProtocolUrl.arg(url).length() == 0) {
            return false;
        }
        return ProtocolUrl.start(activity, com.pelverix.activity.SpecialBookDetailsActivity.createIntent(activity, ProtocolUrl.arg(url)));
    }
}
