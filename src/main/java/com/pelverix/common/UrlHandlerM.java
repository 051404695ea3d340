/*
 * Passes mailto, sms and smsto links to a compose app through an ACTION_SENDTO intent; any other
 * url gives false.
 */
package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * Mail and SMS links ("mailto:...", "sms:...", "smsto:..."): opens the app that writes them.
 */
public class UrlHandlerM implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        // Only the prefix test uses the lower-cased copy; the intent gets the url as written, so
        // the address keeps its case.
        String u = url.toLowerCase();
        if (!u.startsWith("mailto:") && !u.startsWith("sms:") && !u.startsWith("smsto:")) {
            return false;
        }
        return ProtocolUrl.start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }
}
