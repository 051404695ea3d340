/*
 * Shows a web ad page full-screen inside the app. Either static `startActivity` launcher puts the
 * URL in the intent under "AdURL" and starts this activity in a new task. The three-argument
 * launcher also stores a close listener in a static field. `onCreate` builds the whole screen in
 * code: a white vertical layout with a 48dp title bar holding a "返回" back text, and a WebView
 * below it that loads the URL. Tapping back finishes the activity and, if a listener is stored,
 * calls `onAdClose`. `dip2px` turns the dp sizes into pixels.
 */
package zsjh.advertising.system.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import zsjh.advertising.system.interfaces.AdSpreadListener;

public class WebAdActivity extends Activity {
    private final String TAG = "WebAdActivity";

    /**
     * Static, so it is shared by every instance. Only the three-argument `startActivity` sets it;
     * the two-argument launcher keeps whatever listener an earlier call stored.
     */
    private static AdSpreadListener mSpreadListener;   //内部广告代理引用
    private WebView mAdWeb;
    private String mAdUrl;

    /**
     * 用于显示Web广告WebView,适用于所有Web广告样式
     */
    public static void startActivity(Context context, AdSpreadListener mListener, String adUrl) {
        mSpreadListener = mListener;
        Intent mWebAdIntent = new Intent(context, WebAdActivity.class);
        // Android requires NEW_TASK when `startActivity` is called from a non-Activity context,
        // such as an application context.
        mWebAdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "AdURL" key must match the key read in `onCreate`.
        mWebAdIntent.putExtra("AdURL", adUrl);
        context.startActivity(mWebAdIntent);
    }

    public static void startActivity(Context context, String adUrl) {
        Intent mWebAdIntent = new Intent(context, WebAdActivity.class);
        mWebAdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWebAdIntent.putExtra("AdURL", adUrl);
        context.startActivity(mWebAdIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null if the activity was started without the "AdURL" extra.
        mAdUrl = getIntent().getStringExtra("AdURL");
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        //通用标题栏
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(this, 48f));
        mainLayout.addView(titleLayout, titleLayoutParams);
        TextView backBtn = new TextView(this);
        LinearLayout.LayoutParams backBtnParams = new LinearLayout.LayoutParams(dip2px(this, 60f), LinearLayout.LayoutParams.MATCH_PARENT);
        titleLayout.addView(backBtn, backBtnParams);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setText("返回");
        backBtn.setTextSize(14f);
        backBtn.setTextColor(Color.parseColor("#323232"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity finishes first; the listener is told afterwards and only if one was
                // stored.
                finish();
                if (mSpreadListener != null)
                    mSpreadListener.onAdClose();
            }
        });
        //Web广告窗体
        mAdWeb = new WebView(this);
        mAdWeb.getSettings().setSupportZoom(true);
        mAdWeb.getSettings().setBuiltInZoomControls(true);
        // JavaScript and DOM storage are switched on so that script-driven ad pages can run.
        mAdWeb.getSettings().setJavaScriptEnabled(true);
        mAdWeb.getSettings().setDomStorageEnabled(true);
        LinearLayout.LayoutParams mWebViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(mAdWeb, mWebViewParams);
        mAdWeb.loadUrl(mAdUrl);
        // With a WebViewClient set, links are loaded inside this WebView rather than handed to
        // another app, because the superclass returns false.
        mAdWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        setContentView(mainLayout);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Example: at density 2.0, the 48dp title bar gives 48*2+0.5=96.5, which truncates to 96
        // px. At density 1.5, the 60dp back button gives 90.5, which truncates to 90. Adding 0.5
        // before the cast rounds positive values to the nearest pixel.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
