package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://category#": opens the reading-preference choice; the page is told when the user comes back.
 */
public class UrlHandlerI implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (!ProtocolUrl.is(url, "category")) {
            return false;
        }
        HostSdkScope.chooseCategory(view);
        return true;
    }
}
