package com.pelverix.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.activity.WebViewActivity;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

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
        // the user now (a login on the page changes it), not the one the page was loaded for
        User user = UserUtil.getLoginUser();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            String value = "uid".equals(e.getKey()) && user != null ? user.getUserID() : e.getValue();
            b.appendQueryParameter(e.getKey(), value == null ? "" : value);
        }
        view.loadUrl(b.build().toString());
        return true;
    }
}
