package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * Links to the app's own pages (on the server host) that lack the screen's parameters: loads them with the
 * parameters added, so every page knows the user, device and version.
 */
public class UrlHandlerE implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (params == null || !com.pelverix.net.ServerHost.isOurs(url) || Uri.parse(url).getQueryParameter("uid") != null) {
            return false;
        }
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        view.loadUrl(b.build().toString());
        return true;
    }
}
