package zsjh.advertising.system.interfaces;

import android.view.View;

/**
 * Banner ad callbacks (AdBannerManager). onAdDisplay gets the GDT view to add, or null when the
 * ad was drawn as the banner layout's background.
 */
public interface AdBannerListener {
    void onAdDisplay(View adView);

    void onAdClick();

    void onAdFailed(String message);
}
