package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://recharge#": opens the recharge screen; the page hears of the payment result.
 */
public class UrlHandlerH implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (!ProtocolUrl.is(url, "recharge")) {
            return false;
        }
        HostSdkScope.recharge(view);
        return true;
    }
}
