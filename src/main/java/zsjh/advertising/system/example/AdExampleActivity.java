package zsjh.advertising.system.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zsjh.advertising.system.R;
import zsjh.advertising.system.interfaces.AdBannerListener;
import zsjh.advertising.system.interfaces.AdSpreadListener;
import zsjh.advertising.system.interfaces.InitConfiguration;
import zsjh.advertising.system.manager.AdBannerManager;
import zsjh.advertising.system.manager.AdSpreadManager;

/**
 * Example caller of the ad library: sets the ad system up for this app, lets the splash fetch the
 * app's ads from the ad server, then shows a banner from those ads and clicks it once (a web ad
 * opens WebAdActivity, an app ad starts its download; the click and the view are reported).
 */
public class AdExampleActivity extends Activity {
    public static final String STATUS_SPLASH_SHOWN = "开屏广告已显示";
    public static final String STATUS_BANNER_SHOWN = "横幅广告已显示";
    public static final String STATUS_BANNER_CLICKED = "横幅广告已点击";
    public static final String STATUS_BANNER_FAILED = "横幅广告加载失败：";
    /** The longest the page waits for the splash before it goes on without it. */
    private static final long SPLASH_MAX_WAIT = 8000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout splashLayout;
    private RelativeLayout skipLayout;
    private RelativeLayout bannerLayout;
    private TextView statusText;
    private AdBannerManager bannerManager;
    private boolean splashEnded;
    private boolean bannerClicked;

    private final Runnable endSplash = new Runnable() {
        @Override
        public void run() {
            if (splashEnded || isFinishing()) {
                return;
            }
            splashEnded = true;
            handler.removeCallbacks(this);
            splashLayout.setVisibility(View.GONE);
            showBanner();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adlib_activity_example);
        splashLayout = (RelativeLayout) findViewById(R.id.adlib_example_splash);
        skipLayout = (RelativeLayout) findViewById(R.id.adlib_example_skip);
        bannerLayout = (RelativeLayout) findViewById(R.id.adlib_example_banner);
        statusText = (TextView) findViewById(R.id.adlib_example_status);

        // Channel 0: the in-house ads of the ad server (1 would be GDT, whose App ID is not set).
        InitConfiguration.getInstance(this)
                .setPackageName(getPackageName())
                .setAppIcon(R.drawable.adlib_app_icon)
                .initAdChannels(0);

        // The splash asks the server for this app's ads; when it ends they are there for the banner.
        AdSpreadManager.getInstance(this)
                .setSpreadTime(1500)
                .setSpreadConfigure(new AdSpreadListener() {
                    @Override
                    public void onAdDisplay() {
                        setStatus(STATUS_SPLASH_SHOWN);
                    }

                    @Override
                    public void onAdClose() {
                        // May come from the splash timer thread.
                        handler.post(endSplash);
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdFailed(String message) {
                        handler.post(endSplash);
                    }
                }, splashLayout, skipLayout)
                .initAd();
        handler.postDelayed(endSplash, SPLASH_MAX_WAIT);
    }

    private void showBanner() {
        bannerManager = new AdBannerManager(this);
        bannerManager.setBannerConfigure(new AdBannerListener() {
            @Override
            public void onAdDisplay(View adView) {
                if (adView != null) {
                    bannerLayout.addView(adView);
                }
                setStatus(STATUS_BANNER_SHOWN);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clickBanner();
                    }
                });
            }

            @Override
            public void onAdClick() {
                setStatus(STATUS_BANNER_CLICKED);
            }

            @Override
            public void onAdFailed(String message) {
                setStatus(STATUS_BANNER_FAILED + message);
            }
        }, bannerLayout);
    }

    /** Clicks the banner once, as a user would. */
    public void clickBanner() {
        if (bannerClicked || isFinishing()) {
            return;
        }
        bannerClicked = true;
        View target = bannerLayout.getChildCount() > 0 ? bannerLayout.getChildAt(0) : bannerLayout;
        target.performClick();
    }

    public CharSequence getStatus() {
        return statusText.getText();
    }

    private void setStatus(final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
