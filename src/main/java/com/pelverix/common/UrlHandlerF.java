package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://login#": opens the login screen; the page is told the result when the user comes back.
 */
public class UrlHandlerF implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (!ProtocolUrl.is(url, "login")) {
            return false;
        }
        HostSdkScope.login(view);
        return true;
    }
}
