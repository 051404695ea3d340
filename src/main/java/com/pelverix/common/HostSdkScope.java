package com.pelverix.common;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PreferenceChoiceActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.net.ServerHost;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserUtil;

/**
 * The JS bridge of the app's web pages, bound as window.android_hostsdk (SafeWebViewBridge: each public
 * static method whose first parameter is the WebView can be called from the page). A page that starts
 * a login, a recharge, VIP or the category choice sets {@link #mType}; WebViewActivity then answers the page
 * through {@link #onJsCallback} (window.host_sdk.onCallback(code, data)) when the user comes back.
 */
public class HostSdkScope {

    public enum PUSH_TYPE {
        none, login, custom_category, recharge, vip
    }

    public static volatile PUSH_TYPE mType = PUSH_TYPE.none;

    private static volatile String source = "";

    private HostSdkScope() {
    }

    /** The source flag of the screen that opened the page (reported with purchases made in it). */
    public static void setSource(String sf) {
        source = sf == null ? "" : sf;
    }

    public static String getSource(WebView webView) {
        return source;
    }

    /** The help and feedback page. */
    public static String getFeedBackUrl() {
        return ServerHost.url("/WebResource/page/spa/qa.html?hostsdk=unshareable");
    }

    /** Answers the page: window.host_sdk.onCallback(code, data). */
    public static void onJsCallback(WebView webView, int code, String data) {
        if (webView == null) {
            return;
        }
        String d = data == null ? "" : data.replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:window.host_sdk&&window.host_sdk.onCallback&&window.host_sdk.onCallback(" + code + ",'" + d + "')");
    }

    /** The signed-in user as JSON (userID, nickName, vip, tempUser), "{}" without one. */
    public static String getUserInfo(WebView webView) {
        User u = UserUtil.getUser();
        JsonObject o = new JsonObject();
        if (u != null) {
            o.addProperty("userID", u.getUserID());
            o.addProperty("nickName", u.getNickName());
            o.addProperty("vip", u.isVip());
            o.addProperty("tempUser", u.isTempUser());
        }
        return o.toString();
    }

    public static String getDeviceId(WebView webView) {
        return SettingService.getDevId();
    }

    public static void toast(WebView webView, String text) {
        ToastUtil.show(webView.getContext(), text);
    }

    public static void close(WebView webView) {
        Context c = webView.getContext();
        if (c instanceof Activity) {
            ((Activity) c).finish();
        }
    }

    public static void login(WebView webView) {
        mType = PUSH_TYPE.login;
        webView.getContext().startActivity(LoginActivityNew.getLaunchIntent(webView.getContext()));
    }

    public static void recharge(WebView webView) {
        mType = PUSH_TYPE.recharge;
        webView.getContext().startActivity(R1Activity.createIntentFromPage(webView.getContext(), "WebViewActivity"));
    }

    public static void openVip(WebView webView) {
        mType = PUSH_TYPE.vip;
        webView.getContext().startActivity(OpenVipActivity.createIntent(webView.getContext(), "WebViewActivity"));
    }

    public static void chooseCategory(WebView webView) {
        mType = PUSH_TYPE.custom_category;
        webView.getContext().startActivity(PreferenceChoiceActivity.createIntent(webView.getContext(),
                SupperActivity.findLocation(webView.getContext().getClass())));
    }

    public static void openBook(WebView webView, String bookId) {
        webView.getContext().startActivity(BookDetailsActivity.buildIntentWithTitle(webView.getContext(), bookId, "", "HostSdkScope"));
    }
}
