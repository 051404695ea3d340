package com.pelverix.activity;

/**
 * The web page screen used when the server config asks for it (UmengAllConfig a6) on API 17+: the same page
 * with its JS bridge as WebViewActivity, started by WebViewActivity.createIntent with the same extras.
 */
public class HigherWebViewActivity extends WebViewActivity {
}
