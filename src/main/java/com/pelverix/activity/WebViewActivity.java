/*
 * Shows a web page in an activity and links it to native login, payment, photo upload and window
 * handling. createIntent builds the launch intent. onCreate configures the main WebView and
 * normalizes the URL, optionally after a login check. loadUrlWithParams then appends user and
 * device query parameters, starts the load, applies "hostsdk" options and builds the ordered
 * handler list that MyWebViewClient consults on intercepted navigations. Pages opened as new
 * windows are stacked as child WebViews in webViewStack, up to five, and back navigation unwinds
 * them before the main history. Native results reach the page through HostSdkScope callbacks
 * selected by the shared HostSdkScope.mType, which the resume and event paths reset to none once
 * handled.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.common.UrlHandler;
import com.pelverix.common.UrlHandlerB;
import com.pelverix.common.UrlHandlerC;
import com.pelverix.common.UrlHandlerD;
import com.pelverix.common.UrlHandlerE;
import com.pelverix.common.UrlHandlerF;
import com.pelverix.common.UrlHandlerG;
import com.pelverix.common.UrlHandlerH;
import com.pelverix.common.UrlHandlerI;
import com.pelverix.common.UrlHandlerJ;
import com.pelverix.common.UrlHandlerK;
import com.pelverix.common.UrlHandlerL;
import com.pelverix.common.UrlHandlerM;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginCheckTask;
import com.pelverix.task.UploadFileTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as click listener for the photo popup buttons and the full-screen close button, and as
 * download listener for the main WebView.
 */
public class WebViewActivity extends SupperActivity implements View.OnClickListener, DownloadListener {
    /**
     * Extra holding a fully qualified class name; onDestroy resolves it with Class.forName and
     * starts that activity.
     */
    public static final String EXTRA_BACK_ACT_CLASS_NAME = "BACK_ACT_CLASS_NAME";
    /**
     * When this extra is true, onDestroy starts no follow-up activity at all.
     */
    public static final String EXTRA_IS_USER_AGREEMENT = "IS_USER_AGREE_MENT";

    /**
     * Request codes let onActivityResult tell a camera capture from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 1111;
    private static final int REQUEST_PICK_PHOTO = 1112;

    RelativeLayout webViewLayout;

    protected WebView webView;

    /**
     * Compared case-insensitively with "false"; any other value allows closing and going back. The
     * "uncloseable" hostsdk option sets it to "false".
     */
    public String canCloseFlag = "true";

    ProgressBar progressBar;

    View dividerView;

    ImageView closeButton;

    protected View actionBarIcon;

    public TextView titleView;

    /**
     * Holds the normalized start URL, then the same URL with the appended query parameters once
     * loadUrlWithParams runs.
     */
    protected String url = null;

    private String backActClassName;

    protected boolean checkLogin = false;

    /**
     * Null until loadUrlWithParams runs; list order is priority order, and the first handler that
     * returns true stops the search.
     */
    List<UrlHandler> urlHandlers = null;

    /**
     * Parameters appended to the start URL, minus any the URL already carried; passed to every
     * handler.
     */
    LinkedHashMap<String, String> hostParams = null;

    private boolean agreementMode = false;

    public static String placeholderText = "";

    /**
     * URL of the last page whose main-frame load failed; onRetry reloads it in the main WebView.
     */
    private volatile String errorUrl = null;

    /**
     * Title of the main page, captured while empty when a window is created and restored once the
     * last stacked window is removed.
     */
    private String savedTitle = "";

    /**
     * Child WebViews created for new windows, in opening order; the last element is the one on
     * top.
     */
    protected volatile List<WebView> webViewStack = new ArrayList<WebView>();

    /**
     * User id remembered in onPause; applyLoginCallback compares the current user against it to
     * detect a login change.
     */
    private String lastUserId = "";

    /**
     * WebView that posted event callbacks target, chosen in executeEvent; onDestroy also destroys
     * it when it differs from the main WebView.
     */
    volatile WebView currentWebView = null;

    /**
     * Camera output file; the same path goes into the capture intent and is uploaded after a
     * successful capture.
     */
    private String photoPath = Environment.getExternalStorageDirectory() + "/outputUri.jpg";

    @Override
    protected void initView() {
        super.initView();
        webViewLayout = (RelativeLayout) findViewById(R.id.act_webview_wv_layout);
        webView = (WebView) findViewById(R.id.act_webview_wv);
        progressBar = (ProgressBar) findViewById(R.id.act_webview_wv_pro);
        dividerView = findViewById(R.id.act_webview_divider);
        closeButton = (ImageView) findViewById(R.id.act_webview_full_screen_back);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_webview;
    }

    public static Intent createIntent(Context context, String title, String url, boolean check_login) {
        return createIntent(context, title, url, check_login, null);
    }

    /**
     * Chooses HigherWebViewActivity only when the config exists, getA6() returns 1 and the SDK
     * level is 17 or higher; every other case uses this class. The extras written here are read
     * back in onActionBarCreate and onCreate. The prefix extra is omitted when null, so onCreate
     * falls back to its "http" check.
     */
    public static Intent createIntent(Context context, String title, String url, boolean check_login, String urlPrefix) {
        Intent intent;
        UmengAllConfig umengAllConfig = UserUtil.getUmengAllConfig();
        if (umengAllConfig != null && umengAllConfig.getA6() == 1) {
            if (android.os.Build.VERSION.SDK_INT < 17) {
                intent = new Intent(context, WebViewActivity.class);
            } else {
                intent = new Intent(context, HigherWebViewActivity.class);
            }
        } else {
            intent = new Intent(context, WebViewActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("check_login", check_login);
        if (urlPrefix != null) {
            intent.putExtra("prefix", urlPrefix);
        }
        return intent;
    }

    /**
     * 子类可以重写，向actionbar添加菜单
     */
    protected void setupActionBarMenu(ActionBarMenu actionBarMenu) {

    }

    protected void configureActionBarMenu(ActionBarMenu actionBarMenu) {

    }

    @Override
    protected ActionBarMenu onActionBarCreate() {

        final String title = getIntent().getStringExtra("title");

        backActClassName = getIntent().getStringExtra(EXTRA_BACK_ACT_CLASS_NAME);
        agreementMode = getIntent().getBooleanExtra(EXTRA_IS_USER_AGREEMENT, false);

        ActionBarMenu actionBarMenu = new ActionBarMenu(title);

        // The close icon starts hidden. It becomes visible when a navigation is intercepted, or
        // when a page finishes while stacked windows exist.
        actionBarIcon = createCloseIcon();
        actionBarIcon.setVisibility(View.INVISIBLE);
        ActionBarMenu.ItemView leftView = new ActionBarMenu.ItemView(actionBarIcon);
        leftView.setClickable(true);
        leftView.setLeft(true);
        ArrayList<ActionBarMenu.ItemView> actionBarLeftIcons = new ArrayList<ActionBarMenu.ItemView>();
        actionBarLeftIcons.add(leftView);
        actionBarMenu.setItems(actionBarLeftIcons);

        // Subclasses receive the menu after the close icon has been added, so their items come
        // after it.
        setupActionBarMenu(actionBarMenu);

        return actionBarMenu;
    }


    /**
     * Builds a 40dp square icon with a quarter of that as padding on each side, so the glyph fills
     * the middle 20dp. It is tinted with the action bar icon colour.
     */
    private ImageView createCloseIcon() {
        ImageView imageView = new ImageView(this);
        final int iconSize = ScreenUtil.dip2px(this, 40);
        final int padding = iconSize / 4;
        ViewGroup.LayoutParams imageViewLp = new ViewGroup.LayoutParams(iconSize, iconSize);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.icon_close_web);
        imageView.setLayoutParams(imageViewLp);
        imageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        imageView.setTag("skin:skin_action_bar_icon_col:tint");
        // Uses a ripple background where supported and a selector drawable otherwise.
        if (AnalyticsUtil.isRippleSupported()) {
            setBackClickRipple(imageView);
        } else {
            imageView.setBackgroundResource(R.drawable.sl_back_bg);
        }
        return imageView;
    }

    @Override
    public void onActionBarClick(View view) {
        // Only the close icon is handled, and closing still depends on canCloseFlag.
        if (view == actionBarIcon) {
            closeIfClosable();
        }
    }

    @Override
    protected void onGoBack() {
        // Also reached from the full-screen close button through onClick.
        goBackIfClosable();
    }

    @Override
    protected void onRetry() {
        // A null or blank errorUrl means no failure has been recorded, so retry does nothing.
        if (errorUrl != null && errorUrl.trim().length() > 0) {
            webView.loadUrl(errorUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyAppWidgetProviderNew.handleLaunchIntent(getIntent());
        closeButton.setOnClickListener(this);
        titleView = getActionBarMenu().getTitleView();
        // Clears any error URL so a retry cannot reload a page from an earlier failure.
        errorUrl = null;
        // Mixed content mode exists only from API 21; compatibility mode lets some insecure
        // subresources load on secure pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);// 启用DOM
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The main WebView gets a client with mainFrame true; child windows get false in
        // onCreateWindow.
        webView.setWebViewClient(new MyWebViewClient(true));
        webView.setDownloadListener(this);
        // Multiple-window support makes window.open and target=_blank go through onCreateWindow
        // instead of replacing the current page.
        webView.getSettings().setSupportMultipleWindows(true);
        // Passes the bridge name "android_hostsdk" and the HostSdkScope class to
        // InjectedChromeClient; every child window gets its own instance with the same arguments.
        webView.setWebChromeClient(new HostChromeClient("android_hostsdk", HostSdkScope.class));
        checkLogin = getIntent().getBooleanExtra("check_login", false);
        url = getIntent().getStringExtra("url");
        // Without a URL nothing loads, no handlers are built and the source code below is not
        // applied.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        // 传进来的地址可能不带http(s)://
        String safeUrl = getIntent().getStringExtra("prefix");
        if (StringUtil.isNotEmpty(safeUrl)) {
            String start = "";
            if (url.length() > safeUrl.length()) {
                start = url.substring(0, safeUrl.length());
            }
            if (!start.equalsIgnoreCase(safeUrl)) {
                url = safeUrl + url;
            }
        } else {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
        }
        // With a login check the load waits for the task; dismissing its dialog finishes the
        // activity, so nothing loads. The code below therefore runs before the page loads.
        if (checkLogin) {
            new LoginCheckTask(this) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    onLoginChecked((String) o);
                }

                protected void onLoginChecked(String uid) throws Exception {
                    loadUrlWithParams(uid);
                }

                @Override
                public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel() {
                    return AccountAuthenticatedTask.CHECK_LOGIN_LEVEL.HIGH;
                }

                @Override
                protected ProxyOnDismissListener.DialogCloseCallBack getDialogCloseCallBack() {
                    return new ProxyOnDismissListener.DialogCloseCallBack() {
                        @Override
                        public void onDismiss(Context context, Bundle bundle) {
                            WebViewActivity.this.finish();
                        }
                    };
                }

            }.execute();
        } else {
            loadUrlWithParams(null);
        }
        SF sf = getSfExtra();
        if (sf != null) {
            HostSdkScope.setSource(sf.getCode());
        }
    }

    /**
     * Falls back to the logged-in user's id; if nobody is logged in, uid stays as passed and is
     * still put in the map.
     */
    private void loadUrlWithParams(String uid) {
        if (StringUtil.isEmpty(uid)) {
            User user = UserUtil.getLoginUser();
            if (user != null) {
                uid = user.getUserID();
            }
        }
        // A LinkedHashMap keeps insertion order, so parameters are appended in the order listed
        // here.
        hostParams = new LinkedHashMap<String, String>();
        hostParams.put("uid", uid);
        hostParams.put("idfa", SettingService.getIdfa());
        hostParams.put("deviceType", "Android");
        hostParams.put("cid", SupperApplication.getChannel());
        hostParams.put("appId", this.getPackageName());
        hostParams.put("ver", "" + SettingService.getAppVersion(this));
        // Current time in ten-minute buckets (600000 ms). For example, 1,800,000 ms gives 3, so
        // the value changes once every ten minutes.
        hostParams.put("t", "" + (System.currentTimeMillis() / 600000));
        Uri uri = Uri.parse(url);
        List<String> rm = new ArrayList<String>();
        // Keys the URL already carries with a non-empty value are dropped so the caller's value
        // wins. For example, "?uid=5" keeps uid=5 and adds no second uid, while "?uid=" counts as
        // absent and uid is appended. Keys are gathered first because removing while iterating
        // keySet would throw ConcurrentModificationException.
        for (String key : hostParams.keySet()) {
            if (StringUtil.isNotEmpty(uri.getQueryParameter(key))) {
                rm.add(key);
            }
        }
        if (rm.size() > 0) {
            for (String r : rm) {
                hostParams.remove(r);
            }
        }
        // url is overwritten, so later reads see the form with the appended parameters.
        url = OKHttpUtil.appendParams(url, hostParams);
        LogUtil.d("WebViewActivity", "loadUril=" + url);
        webView.loadUrl(url);
        // Options are read from the final URL, so a "hostsdk" parameter must be in the URL passed
        // in.
        applyHostSdkParams(url);
        // The list is rebuilt on each call; the order below is the order handlers are asked.
        urlHandlers = new ArrayList<UrlHandler>();
        urlHandlers.add(new UrlHandlerK());
        urlHandlers.add(new UrlHandlerM());
        urlHandlers.add(new UrlHandlerB());
        urlHandlers.add(new UrlHandlerE());
        urlHandlers.add(new UrlHandlerD());
        urlHandlers.add(new UrlHandlerC());
        urlHandlers.add(new UrlHandlerF());
        urlHandlers.add(new UrlHandlerH());
        urlHandlers.add(new UrlHandlerG());
        urlHandlers.add(new UrlHandlerJ());
        urlHandlers.add(new UrlHandlerI());
        urlHandlers.add(new UrlHandlerL());
    }


    /**
     * Reads the comma-separated "hostsdk" query value. For example, "fullscreen,uncloseable"
     * applies both options in turn, and an empty item from ",," matches no option.
     */
    private void applyHostSdkParams(String url) {
        Uri uri = Uri.parse(url);
        String hostsdk = uri.getQueryParameter("hostsdk");
        if (!StringUtil.isEmpty(hostsdk)) {
            if (!hostsdk.contains(",")) {
                handleHostSdkOption(hostsdk);
            } else {
                String[] hss = hostsdk.split(",");
                for (String hs : hss) {
                    handleHostSdkOption(hs);
                }
            }
        }
    }

    public void setDividerColor(int color) {
        if (dividerView != null) {
            dividerView.setBackgroundColor(color);
        }
    }

    /**
     * Options match case-insensitively; "fullscreen" hides the action bar and shows the floating
     * close button, and "uncloseable" blocks both close and back.
     */
    protected void handleHostSdkOption(String option) {
        if (option.equalsIgnoreCase("fullscreen")) {
            getActionBarMenu().getViewGroup().setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else if (option.equalsIgnoreCase("uncloseable")) {
            canCloseFlag = "false";
        } else if (option.equalsIgnoreCase("unshareable")) {

        }
    }

    /**
     * Downloads are not handled in-app; the URL goes to a browser intent and the other arguments
     * are not used.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        Intent it = IntentUtil.createBrowserIntent(url);
        startActivity(it);
    }

    /**
     * Finishes at once regardless of page history, unlike goBackIfClosable.
     */
    protected void closeIfClosable() {
        if (!canCloseFlag.equalsIgnoreCase("false")) {
            WebViewActivity.this.finish();
        }
    }

    /**
     * The progress bar is hidden first so it does not stay on screen when the page being left is
     * still loading.
     */
    protected void goBackIfClosable() {
        if (!canCloseFlag.equalsIgnoreCase("false")) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            ensureWebView();
        }
    }

    protected void checkErrorViewDetached() {
        if (isErrorViewDetached()) {
            return;
        }
    }

    /**
     * Unwinds the topmost stacked window first: it goes back in its own history when it can,
     * otherwise it is detached, popped and destroyed. With no stacked windows the main WebView
     * goes back, and with no history left the activity finishes. For example, one window without
     * history is removed and the saved title returns, but the activity stays open.
     */
    private void ensureWebView() {
        if (webViewStack.size() > 0) {
            WebView tempWebView = webViewStack.get(webViewStack.size() - 1);
            if (tempWebView == null) {
                ToastUtil.show(this, "tempWebView is null");
            } else {
                if (tempWebView.canGoBack()) {
                    tempWebView.goBack();
                } else {
                    ViewGroup parentView = (ViewGroup) tempWebView.getParent();
                    if (parentView != null) {
                        parentView.removeView(tempWebView); // 删除小窗口
                    }
                    webViewStack.remove(webViewStack.size() - 1);
                    tempWebView.destroy();
                    // The title is restored only once the last stacked window is gone, since the
                    // title view always shows the topmost page.
                    if (webViewStack.size() == 0) {
                        titleView.setText(savedTitle);
                    }
                }
            }
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
            WebViewActivity.this.finish();
        }
    }

    protected WebView getTopWebView() {
        if (webViewStack.size() > 0) {
            return webViewStack.get(webViewStack.size() - 1);
        }
        return webView;
    }

    private void setLoadingState(boolean isLoading) {
        return;
    }

    /**
     * Every exit path, including back and close, reports result code 1 to the caller.
     */
    @Override
    public void finish() {
        setResult(1);
        super.finish();
    }

    /**
     * mainFrame only records whether this client belongs to the main WebView or a child window; it
     * is forwarded to handOnPageFinished.
     */
    private class MyWebViewClient extends WebViewClient {
        private boolean mainFrame = true;

        public MyWebViewClient(boolean isMain) {
            this.mainFrame = isMain;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // Any intercepted navigation shows the close icon and clears a visible error view.
            actionBarIcon.setVisibility(View.VISIBLE);
            removeErrorView();
            // Returning true consumes the navigation, so a blank URL loads nothing.
            if (url == null || url.trim().length() == 0) {
                return true;
            }
            url = url.trim();
            // This marker URL opens the photo popup; after upload the file code returns to the
            // page through filecodecallback.
            if (url.startsWith("protocol://getfilecode#") == true) {
                showAvatarPopup();
                return true;
            }
            boolean called = false;
            // Each handler gets the view, the URL, this activity and hostParams; the first that
            // returns true ends the loop.
            for (UrlHandler urlHandler : urlHandlers) {
                called = urlHandler.handleUrl(view, url, WebViewActivity.this, hostParams);
                if (called) {
                    break;
                }
            }
            // An unclaimed http(s) URL is loaded explicitly in the same view, and true is returned
            // so the WebView does not load it a second time.
            if (!called && (url.startsWith("http://") || url.startsWith("https://"))) {
                view.loadUrl(url);
                return true;
            }
            // URLs reaching this point are offered to other apps through an ACTION_VIEW intent.
            try {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app can open the URI; the
                // navigation is still consumed.
                e.printStackTrace();
                return true;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload exists from API 23; subresource failures are ignored so one broken
            // image does not replace the page with the error view.
            if (!request.isForMainFrame()) {
                return;
            }
            // Remembered so onRetry can reload the failed page.
            errorUrl = view.getUrl();
            showErrorView(webViewLayout, new Exception(error.toString()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 默认实现会取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String urL, Bitmap faviCon) {
            super.onPageStarted(view, urL, faviCon);
            setLoadingState(false);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            handOnPageFinished(view, url, mainFrame);
        }
    }

    /**
     * Runs for the main WebView and for child windows. It sets the title from the finished view
     * and injects the asset script into that view. The webView null check skips late callbacks
     * that arrive after onDestroy has cleared the field.
     */
    public void handOnPageFinished(WebView view, String url, boolean isMain) {
        // The floating close button from full-screen mode is hidden after any page finishes.
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.GONE);
        }
        if (webView != null) {
            try {
                titleView.setText(view.getTitle());
                setLoadingState(true);
                if (webViewStack.size() > 0) {
                    actionBarIcon.setVisibility(View.VISIBLE);
                }
                // readAssetText drops line breaks, so the injected script cannot rely on them; a
                // // comment, for example, would swallow the rest of the script. A missing asset
                // throws and is caught below.
                view.loadUrl("javascript:"
                        + readAssetText("load_web_view_info.js"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back is always consumed, so in uncloseable mode the key does nothing instead of falling
     * through to the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRun = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackIfClosable();
            isRun = true;
        } else {
            isRun = super.onKeyDown(keyCode, event);
        }
        return isRun;
    }

    /**
     * Notifies the page in the main WebView and then handles a pending login or custom category
     * result. Failures are reported as the "web_view_act_error" analytics event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView.loadUrl("javascript:window.host_sdk.onResume()");
            if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.login) {
                applyLoginCallback();
            } else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category) {
                handleCustomCategory();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtil.reportEvent("web_view_act_error",
                    "onResume error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * Calls back the topmost WebView with -1 and an empty string when the user id matches the one
     * from onPause. Otherwise it calls back with 1 and the new id, which it remembers. For
     * example, "" at pause and "42" now gives (1, "42"), then a second resume without change gives
     * (-1, ""). The pending type is cleared only when a target WebView exists.
     */
    private void applyLoginCallback() {
        WebView tempWebView;
        if (webViewStack.size() > 0) {
            tempWebView = webViewStack.get(webViewStack.size() - 1);
        } else {
            tempWebView = webView;
        }
        if (tempWebView != null) {
            // A logged-out user counts as "", so logging out after a login also reports a change.
            String last = "";
            User self = UserUtil.getLoginUser();
            if (self != null) {
                last = self.getUserID();
            }
            if (last.equalsIgnoreCase(lastUserId)) {
                HostSdkScope.onJsCallback(tempWebView, -1, "");
            } else {
                lastUserId = last;
                HostSdkScope.onJsCallback(tempWebView, 1, lastUserId);
            }
            HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
        }
    }

    /**
     * The pending type is cleared first so this runs once per push. The activity finishes when the
     * logged-in user's stored data is empty or the text "false"; without a logged-in user nothing
     * happens.
     */
    private void handleCustomCategory() {
        HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
        User user = UserUtil.getLoginUser();
        if (user != null) {
            String json = UserUtil.getCustomCategoryData(user.getUserID());
            if (StringUtil.isEmpty(json) || json.equalsIgnoreCase("false")) {
                finish();
            }
        }
    }

    /**
     * Network events are handled apart; any other event is matched against the pending
     * HostSdkScope.mType and answered in the topmost WebView.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event instanceof NetWorkEvent) {
            boolean isAvailable = ((NetWorkEvent) event).isAvailable();
            if (!isAvailable) {
                // Connectivity is checked again when the task runs, so a short drop that recovers
                // first shows no dialog.
                postRunOnUi(new UITask() {
                    @Override
                    public void run() {
                        if (!NetworkUtil.isAvailable(WebViewActivity.this)) {
                            showNetWorkDialog("提示", "网络已断开请设置网络");
                        }
                    }
                });
            }
        } else {
            // The target is stored in a field because the posted tasks below read it later on the
            // UI thread.
            currentWebView = null;
            if (webViewStack.size() > 0) {
                currentWebView = webViewStack.get(webViewStack.size() - 1);
            } else {
                currentWebView = webView;
            }
            // Without a pending type, events go nowhere, which keeps unrelated broadcasts away
            // from the page.
            if (currentWebView == null || HostSdkScope.mType == HostSdkScope.PUSH_TYPE.none) {
                return;
            }
            // For recharge, failure sends -1 with an empty string and success sends 1 with the
            // order number.
            if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.recharge) {
                if (event.getWhat() == SettingService.EVENT_PAY_FAILED) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            HostSdkScope.onJsCallback(currentWebView, -1, "");
                        }
                    });
                } else if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
                    // The value travels as the task's data and is read back through getData inside
                    // run.
                    final String orderNum = (String) event.getExtra().get("order_num");
                    postRunOnUi(new UITask(WebViewActivity.this, orderNum) {
                        @Override
                        public void run() {
                            HostSdkScope.onJsCallback(currentWebView, 1, ((String) this.getData()));
                        }
                    });
                }
            } else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.vip) {
                if (event.getWhat() == SettingService.EVENT_VIP_PAY_SUCCESS) {
                    final String payType = (String) event.getExtra().get("pay_type");
                    postRunOnUi(new UITask(WebViewActivity.this, payType) {
                        @Override
                        public void run() {
                            HostSdkScope.onJsCallback(currentWebView, 1, ((String) this.getData()));
                        }
                    });
                } else if (event.getWhat() == SettingService.EVENT_PAY_FAILED) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            HostSdkScope.onJsCallback(currentWebView, 0, "");
                        }
                    });
                }
            } else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category) {
                // A custom category change sends 1 with an empty string.
                if (event.getWhat() == SettingService.EVENT_CUSTOM_CATEGORY_CHANGED) {
                    postRunOnUi(new UITask() {
                        @Override
                        public void run() {
                            HostSdkScope.onJsCallback(currentWebView, 1, "");
                        }
                    });
                }
            }
            // Any non-network event that arrives while a type is pending clears it, whether or not
            // that event matched the type.
            HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
        }
    }

    /**
     * Notifies the page and records the current user id, the baseline for applyLoginCallback on
     * the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            webView.loadUrl("javascript:window.host_sdk.onPause()");
            User self = UserUtil.getLoginUser();
            if (self != null) {
                lastUserId = self.getUserID();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsUtil.reportEvent("web_view_act_error",
                    "onPause error:\n" + ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    protected void onDestroy() {
        // Read before super.onDestroy so the decision uses state from before the base class tears
        // down.
        boolean b = UserUtil.shouldSkipMainActivity();
        super.onDestroy();
        try {
            // Only the main WebView receives onStop; child windows are destroyed without a script
            // call.
            webView.loadUrl("javascript:window.host_sdk.onStop()");
            webView.removeAllViews();
            webView.destroy();
            // currentWebView may be a stacked window; it is destroyed here and skipped in the loop
            // so no WebView is destroyed twice.
            if (currentWebView != null) {
                if (currentWebView != webView) {
                    currentWebView.removeAllViews();
                    currentWebView.destroy();
                }
            }
            for (WebView popupWebView : webViewStack) {
                if (popupWebView != null && popupWebView != currentWebView) {
                    popupWebView.removeAllViews();
                    popupWebView.destroy();
                }
            }
            webViewStack.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the field makes late page-finished callbacks skip their work.
        webView = null;
        // Agreement mode starts nothing. Otherwise the named return activity is preferred; if the
        // class cannot be loaded the error is logged. The main screen is the fallback.
        if (!agreementMode) {
            if (StringUtil.isNotEmpty(backActClassName)) {
                try {
                    startActivity(new Intent(this, Class.forName(backActClassName)));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }

            } else if (!b && !MainActivity.isRunning()) {
                // Opens the main screen on tab 1 only when the check made before teardown said not
                // to skip it and the main screen is not already running.
                startActivity(MainActivity.createIntentForTab(this, 1));
            }
        }
    }

    /**
     * Reads an asset line by line and joins the lines with no separator; for example, "a\nb"
     * becomes "ab". A failure to open throws to the caller, and the reader is closed even when
     * reading fails.
     */
    private String readAssetText(String fileName) throws Exception {
        InputStream inputStream = getResources().getAssets().open(fileName);
        BufferedReader in = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder sbt = new StringBuilder();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                sbt.append(line);
            }
        } finally {
            try {
                in.close();
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        }
        return sbt.toString();
    }

    /**
     * Shows the photo source choice as a focusable popup that fills the screen (-1 is
     * MATCH_PARENT). Its two buttons route to onClick.
     */
    private void showAvatarPopup() {
        Context context = WebViewActivity.this;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.popup_edit_user_icon, null);
        View photo = layout.findViewById(R.id.popup_user_icon_photo);
        photo.setOnClickListener(this);
        View local = layout.findViewById(R.id.popup_user_icon_local);
        local.setOnClickListener(this);
        // Only one popup is kept; an earlier one is dismissed before it is replaced.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(layout, -1, -1, true);
        // An empty background drawable is set so the popup reacts to outside touches and back on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A tap anywhere on the layout outside the buttons dismisses the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindow();
            }
        });
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    /**
     * Handles the two popup buttons, which dismiss the popup before starting the camera or
     * gallery, and the full-screen close button, which acts like back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_user_icon_photo) {
            dismissPopupWindow();
            startActivityForResult(IntentUtil.createPhotoTakeIntent(photoPath), REQUEST_TAKE_PHOTO);
            return;
        } else if (v.getId() == R.id.popup_user_icon_local) {
            dismissPopupWindow();
            startActivityForResult(IntentUtil.createPhotoPickerIntent(), REQUEST_PICK_PHOTO);
            return;
        } else if (v == closeButton) {
            onGoBack();
        }
    }

    /**
     * Only RESULT_OK is handled: a picked image comes from the returned URI, while a captured one
     * is read from photoPath. Cancellations and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_PHOTO) {
                handlePickedImage(data);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                uploadImageFile(photoPath);
            }
            return;
        }
    }

    private void handlePickedImage(Intent data) {
        // A result without a data URI only shows a toast and uploads nothing.
        if (data.getData() == null) {
            ToastUtil.show(this, "获取资源图片失败!");
            return;
        }
        String path = ImageUtil.getLocalPathFromUri(data.getData(), this);
        uploadImageFile(path);
    }

    /**
     * Uploads the file in a task and sends the returned file code to the main WebView. For
     * example, code "abc" runs javascript:filecodecallback('abc'). The code is placed between
     * single quotes as is. The base success handling runs first, and an empty code shows a toast
     * instead.
     */
    private void uploadImageFile(String path) {
        UploadFileTask uploadPhotoTask = new UploadFileTask(this, path) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                onUploaded((String) o);
            }

            protected void onUploaded(String filecode) throws Exception {
                super.onSuccess(filecode);
                if (StringUtil.isEmpty(filecode)) {
                    ToastUtil.show(getContext(), "未知错误");
                } else {
                    String script = String.format("javascript:filecodecallback('%s')", filecode);
                    webView.loadUrl(script);
                }
            }
        };
        uploadPhotoTask.execute();
    }

    /**
     * Chrome client shared by the main WebView and every child window, adding camera and
     * microphone prompts, alert toasts, progress display and window creation.
     */
    private class HostChromeClient extends InjectedChromeClient {

        public HostChromeClient(String bridgeName, Class bridgeClass) {
            super(bridgeName, bridgeClass);
        }

        /**
         * The prompt is posted to the UI thread and cannot be cancelled, so the request ends only
         * through one of the two buttons. Allowing grants every resource the page asked for.
         */
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            postRunOnUi(new UITask() {
                @Override
                @TargetApi(21)
                public void run() {
                    new AlertDialog.Builder(WebViewActivity.this)
                            .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风")
                            .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.grant(request.getResources());
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.deny();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        /**
         * The alert message is shown as a toast, and the base class still handles the JsResult.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                                 JsResult result) {
            postRunOnUi(new UITask(view.getContext(), message) {
                @Override
                public void run() {
                    ToastUtil.show(getContext(), (String) this.getData());
                }
            });
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * One progress bar serves every WebView, so a child window's progress also moves it; it
         * hides at 100 and is shown for any other value.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Creates a child window while fewer than five exist; at five it returns false and the
         * page's request fails. The new WebView is added inside the view that asked for it and
         * pushed on webViewStack. It is then handed to the platform through the WebViewTransport
         * carried by resultMsg.
         */
        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {

            boolean canCreate = false;
            if (webViewStack.size() < 5) {
                // The main title is captured only while savedTitle is empty, so a nested window
                // does not overwrite it.
                if (StringUtil.isEmpty(savedTitle)) {
                    savedTitle = titleView.getText().toString();
                }
                final WebView tempWebView = new WebView(view.getContext());
                // WebView extends AbsoluteLayout, so these parameters place the child at the
                // parent's scroll offset, filling the visible area.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(-1, -1, view.getScrollX(), view.getScrollY());
                tempWebView.setLayoutParams(params);
                tempWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                tempWebView.getSettings().setJavaScriptEnabled(true);
                tempWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                if (Build.VERSION.SDK_INT >= 21) {
                    tempWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                tempWebView.getSettings().setDomStorageEnabled(true);// 启用DOM
                tempWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
                tempWebView.getSettings().setAllowFileAccess(true);
                tempWebView.getSettings().setAppCacheEnabled(true);
                // Child windows use the same settings and the same chrome client as the main
                // WebView, with mainFrame false.
                tempWebView.setWebViewClient(new MyWebViewClient(false));
                tempWebView.getSettings().setSupportMultipleWindows(true);
                tempWebView.setWebChromeClient(new HostChromeClient("android_hostsdk", HostSdkScope.class));
                // Downloads from child windows go to a browser intent, like the activity's own
                // onDownloadStart.
                tempWebView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String
                            userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Intent it = IntentUtil.createBrowserIntent(url);
                        startActivity(it);
                    }
                });

                view.addView(tempWebView);
                webViewStack.add(tempWebView);
                // The message object must carry the WebViewTransport; setting the new view and
                // sending the message completes the creation the page requested.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(tempWebView);
                resultMsg.sendToTarget();
                canCreate = true;
            }
            return canCreate;
        }
    }

}
