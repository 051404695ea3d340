package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * App market links ("market://details?id=..."): opens the market app.
 */
public class UrlHandlerB implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (!url.regionMatches(true, 0, "market://", 0, 9)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returns true once matched, even when no app can open the link, because start then only
        // shows a toast.
        return ProtocolUrl.start(activity, intent);
    }
}
