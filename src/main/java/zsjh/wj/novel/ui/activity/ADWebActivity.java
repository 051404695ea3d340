/*
 * Shows an ad page in a WebView and reports downloads that the page starts. A caller uses one of
 * the two static start methods, which put the address in the Intent and set or clear the shared
 * static ad record. initData reads the address and loads it. initListener wires the back label and
 * a download listener. That listener passes the download address and the record's report addresses
 * to the report manager, but only while a record is held. The back key and the back label both
 * finish the activity.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import zsjh.wj.novel.R;
import zsjh.wj.novel.ReportManager;
import zsjh.wj.novel.event.StringFieldsHolder;
import zsjh.wj.novel.model.bean.ADInfoBean;
import zsjh.wj.novel.ui.base.BaseActivity;

public class ADWebActivity extends BaseActivity {
    @BindView(R.id.ad_web)
    WebView mAdWeb;
    @BindView(R.id.ad_back)
    TextView mBackTv;

    private String url;

    /**
     * Held statically, not in the Intent; the three-argument start sets it, the two-argument one clears it.
     */
    private static ADInfoBean adInfo;

    public static void start(Context context, String url, ADInfoBean adInfo) {
        Intent intent = new Intent(context, ADWebActivity.class);
        // The new-task flag lets callers start this from a non-activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AdURL", url);
        context.startActivity(intent);
        // The static record is assigned after startActivity returns, but it is read only when a
        // download begins, so the value seen is whichever start call ran last.
        ADWebActivity.adInfo = adInfo;
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ADWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("AdURL", url);
        context.startActivity(intent);
        ADWebActivity.adInfo = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adweb;
    }

    @Override
    protected void initData() {
        super.initData();

        url = getIntent().getStringExtra("AdURL");

        mAdWeb.getSettings().setSupportZoom(true);
        mAdWeb.getSettings().setBuiltInZoomControls(true);
        mAdWeb.getSettings().setJavaScriptEnabled(true);
        mAdWeb.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode exists only from API 21, hence the guard; compatibility mode lets an
        // HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAdWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mAdWeb.loadUrl(url);
        // The override defers to the default, which returns false, so followed links open inside
        // this WebView rather than in an external browser.
        mAdWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBackTv.setOnClickListener(view -> {
            finish();
        });

        mAdWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only downloads started from an ad carry report addresses
                if (adInfo != null){
                    // Slot mapping is: first the download address, second the start report, third
                    // the end report, fourth the install report. The setters run out of slot
                    // order.
                    StringFieldsHolder holder = new StringFieldsHolder();
                    holder.setFirstText(url);
                    holder.setFourthText(adInfo.getAppInstallReport());
                    holder.setThirdText(adInfo.getDownloadEndReport());
                    holder.setSecondText(adInfo.getDownloadStartReport());
                    ReportManager.getInstance().startDownload(holder);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
            default:
                break;
        }
        // The back key requests finish here and is still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rounds dip times screen density to the nearest pixel for non-negative input: 10 dip at
     * density 1.5 gives 15.5, truncated to 15; 3 dip at density 2.75 gives 8.75, truncated to 8.
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
