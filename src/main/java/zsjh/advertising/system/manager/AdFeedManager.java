/*
 * Supplies a list of feed ads to a listener. `setFeedConfigure` either asks GDT for FeedCount ads
 * or copies entries from the inherited `mFeedAdList`, and the resulting list reaches
 * `onAdDisplay`. The caller reports shows and clicks through `onShow` and `onClick` with an ad id.
 * On the list channel this is the ad's own id. On GDT it is the ad's position, because
 * `onADLoaded` assigns ids 0 to n-1, and those ids index `mGDTList`.
 */
package zsjh.advertising.system.manager;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import zsjh.advertising.system.interfaces.AdFeedListener;
import zsjh.advertising.system.model.AdInfoBean;

public class AdFeedManager extends AdManager implements NativeAD.NativeAdListener {
    private final String TAG = "AdFeedManager";

    private Context context;
    private AdFeedListener mFeedListener;   //信息流广告代理回调接口引用
    /**
     * The list channel clears and refills this list; the GDT path replaces it in `onADLoaded`.
     */
    private List<AdInfoBean> mFeedList;    //信息流数据集合，用以记录当前页面显示的信息流
    private int index = 0;    //信息流广告序号
    private List<NativeADDataRef> mGDTList;
    private NativeAD nativeAD;//广点通广告


    public AdFeedManager(Context context) {
        super(context);
        this.context = context;
        mFeedList = new ArrayList<>();
    }

    public AdFeedManager initAd() {
        init();
        return this;
    }

    public AdFeedManager setFeedConfigure(AdFeedListener adListener, int FeedCount) {
        mFeedListener = adListener;
        //渠道1为广点通
        if (mAdChannels == 1) {
            // This is the same app-ID guard as the banner: a null ID, or one of 8 characters or
            // fewer, fails without a request.
            if (GDT_APP_ID != null && GDT_APP_ID.length() > 8) {

                nativeAD = new NativeAD(context, GDT_APP_ID, GDT_NATIVE_AD_ID, this);
                nativeAD.loadAD(FeedCount);
            } else {
                mFeedListener.onAdFailed("GDT Error");
            }
        } else if (FeedCount <= mFeedAdList.size()) {
            if (FeedCount == 1) {
                // A single ad is picked by `produceAd`; if it returns 3, `subList(3, 4)` holds
                // just entry 3. For larger counts, the first FeedCount entries are taken in list
                // order, so a count of 3 gives entries 0, 1 and 2.
                index = produceAd(mFeedAdList);
                mFeedList.clear();
                mFeedList.addAll(mFeedAdList.subList(index, index + 1));
            } else {
                mFeedList.clear();
                mFeedList.addAll(mFeedAdList.subList(0, FeedCount));
            }
            mFeedListener.onAdDisplay(mFeedList);
        } else
            mFeedListener.onAdFailed("没有足够数量的广告");
        return this;
    }

    public void onClick(int adId, View view) {
        if (mAdChannels != 1) {
            Log.e("2222","22222");
            // The click is matched by id against the displayed list. If nothing matches, nothing
            // opens, but report code 1 is still sent.
            for (int i = 0; i < mFeedList.size(); i++) {
                AdInfoBean adInfo = mFeedList.get(i);
                if (adInfo.getAdId() == adId) {
                    Log.e("3333","3333");
                    //类型12为Web广告，其余为下载应用
                    if (adInfo.getAdType() == 12)
                        enterAd(adInfo.getDownloadUrl());
                    else
                        downloadApp(adInfo.getAdAppName(), adInfo.getDownloadUrl());
                    break;
                }
            }
            //上报点击
            report(1, adId);
        } else {
            // Here `adId` is the position assigned in `onADLoaded`, not a server ad id.
            mGDTList.get(adId).onClicked(view);
        }


    }

    public void onShow(int adId, View view) {
        if (mAdChannels != 1) {
            //上报展示
            report(2, adId);
        } else {
            mGDTList.get(adId).onExposured(view);
        }

    }


    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list.size() > 0) {
            mGDTList = list;
            // A fresh list is built, and the listener receives as many ads as GDT returned.
            mFeedList = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                NativeADDataRef mGdt=list.get(i);
                AdInfoBean mAd=new AdInfoBean();
                // Storing the index as the id is what lets `onClick` and `onShow` look the ad up
                // in `mGDTList`.
                mAd.setAdId(i);
                mAd.setAdAppLogo(mGdt.getIconUrl());
                mAd.setAdBrief(mGdt.getTitle());
                mAd.setAdSummary(mGdt.getDesc());
                mAd.setAdImgPath(mGdt.getImgUrl());
                mFeedList.add(mAd);
            }
            mFeedListener.onAdDisplay(mFeedList);
        } else {
            mFeedListener.onAdFailed("没有足够数量的广告");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        mFeedListener.onAdFailed("没有足够数量的广告");
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        mFeedListener.onAdFailed("没有足够数量的广告");
    }
}
