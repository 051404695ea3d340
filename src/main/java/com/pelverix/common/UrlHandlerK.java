/*
 * Hands tel: links to the phone dialer as an ACTION_DIAL intent carrying the whole url; other urls
 * give false.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * Phone numbers ("tel:..."): opens the dialer with the number.
 */
public class UrlHandlerK implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // The scheme is matched ignoring case, so "TEL:" counts too; a url shorter than four
        // characters just fails the match.
        if (!url.regionMatches(true, 0, "tel:", 0, 4)) {
            return false;
        }
        return ProtocolUrl.start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }
}
