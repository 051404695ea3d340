package zsjh.advertising.system.interfaces;

import zsjh.advertising.system.model.AdInfoBean;

/**
 * Book-cover ad callbacks (AdBookCoverManager): the ad to draw as a cover, or why there is none.
 */
public interface AdBookCoverListener {
    void onAdDisplay(AdInfoBean adInfo);

    void onAdFailed(String message);
}
