package zsjh.advertising.system.interfaces;

import java.util.List;

import zsjh.advertising.system.model.AdInfoBean;

/**
 * Feed ad callbacks (AdFeedManager): the ads to insert into a list, or why there are none.
 */
public interface AdFeedListener {
    void onAdDisplay(List<AdInfoBean> adList);

    void onAdFailed(String message);
}
