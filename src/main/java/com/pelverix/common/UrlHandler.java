package com.pelverix.common;

import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * One form of URL that a page of the app's web screen may open. WebViewActivity asks its handlers in turn
 * (K, M, B, E, D, C, F, H, G, J, I, L); the first that answers true has dealt with the URL.
 * The app's own page commands have the form "protocol://&lt;command&gt;#&lt;argument&gt;" (like
 * protocol://getfilecode#, which the screen handles itself).
 */
public interface UrlHandler {

    /**
     * @param params the query parameters the screen adds to its own pages (uid, idfa, deviceType, cid, appId, ver, t)
     * @return true when the URL was handled and the page must not load it
     */
    boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params);
}
