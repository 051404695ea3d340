package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;

import java.util.LinkedHashMap;

/**
 * "protocol://vip#": opens the VIP screen; the page hears of the payment result.
 */
public class UrlHandlerG implements UrlHandler {

    @Override
    public boolean handleUrl(WebView view, String url, WebViewActivity activity, LinkedHashMap<String, String> params) {
        if (!ProtocolUrl.is(url, "vip")) {
            return false;
        }
        HostSdkScope.openVip(view);
        return true;
    }
}
