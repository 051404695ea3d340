/*
 * Tests WebViewActivity. The first load adds the hostsdk, deviceType, ver and uid query parameters
 * to the page address. After HostSdkScope.login and a change of user, resuming runs the page's
 * JavaScript callback with the new user id, and later link loads carry that id. A second test
 * checks that a page marked hostsdk=uncloseable ignores back while a plain page closes on it.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelverix.R;
import com.pelverix.StandIn;
import com.pelverix.common.HostSdkScope;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void pageOpensWithHostParamsAndTheLoginCallbackReportsTheUserThatLaterLinksCarry() throws Exception {
        // The user id returned by this login is compared as-is with the uid parameter of the page.
        String temp = StandIn.login("").getUserID();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "帮助", HostSdkScope.getFeedBackUrl(), false)).create();
        WebView webView = (WebView) controller.get().findViewById(R.id.act_webview_wv);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(standIn.server.baseUrl() + "/WebResource/page/spa/qa.html"));
        assertEquals("unshareable", page.getQueryParameter("hostsdk"));
        assertEquals("Android", page.getQueryParameter("deviceType"));
        assertTrue(page.getQueryParameter("ver").length() > 0);
        assertEquals(temp, page.getQueryParameter("uid"));

        controller.start().resume();
        // login(webView) is called before the user changes; on the next resume the screen loads
        // the callback with 1 and the new id, u1002.
        HostSdkScope.login(webView);
        controller.pause();
        StandIn.login("u1002");
        controller.resume();
        assertEquals("javascript:window.host_sdk&&window.host_sdk.onCallback&&window.host_sdk.onCallback(1,'u1002')",
                shadowOf(webView).getLastLoadedUrl());
        // Calls the client's shouldOverrideUrlLoading directly with an address that has no uid,
        // and the address then loaded carries u1002.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, standIn.server.baseUrl() + "/WebResource/page/spa/qa.html?hostsdk=unshareable");
        assertEquals("u1002", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("uid"));
    }

    @Test
    public void aPlainPageClosesOnBackAfterAnUncloseableOne() throws Exception {
        String base = standIn.server.baseUrl() + "/WebResource/page/spa/qa.html";
        WebViewActivity locked = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "活动", base + "?hostsdk=uncloseable", false)).setup().get();
        pressBack(locked);
        assertFalse(locked.isFinishing());
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "帮助", base, false)).setup().get();
        pressBack(plain);
        assertTrue(plain.isFinishing());
    }

    private static void pressBack(WebViewActivity screen) {
        // Sends both the down and the up of the back key, as a real key press does.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
