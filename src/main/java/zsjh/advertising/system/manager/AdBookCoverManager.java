/*
 * Supplies a single book-cover ad through a singleton, from GDT or from the inherited
 * `mBookCoverAdList`. `setBookCoverConfigure` stores the listener and delivers an AdInfoBean
 * through `onAdDisplay`. For the list channel this happens immediately; for channel 1 it happens
 * later, in `onADLoaded`. The caller then passes shows to `onShow` and clicks to `onClick`. On
 * channel 1 these go to the GDT item; otherwise they send reports or open the ad. Both rely on an
 * earlier successful configure, since they read `adItem` or `mBookCoverAd` set there.
 */
package zsjh.advertising.system.manager;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

import zsjh.advertising.system.interfaces.AdBookCoverListener;
import zsjh.advertising.system.model.AdInfoBean;

public class AdBookCoverManager extends AdManager implements NativeAD.NativeAdListener {
    private final String TAG = "AdBookCoverManager";

    private Context context;
    private static AdBookCoverManager mInstance;
    private AdBookCoverListener mBookCoverListener;   //书籍封面代理回调接口引用
    private AdInfoBean mBookCoverAd;    //书籍封面广告数据实体
    private int index = 0;    //书籍封面广告序号

    private NativeAD nativeAD;//广点通广告
    private NativeADDataRef adItem;//广点通广告

    private AdBookCoverManager(Context context) {
        super(context);
        // Only the application context is stored, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's application context is kept.
     */
    public static AdBookCoverManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdBookCoverManager(context);
        }
        return mInstance;
    }

    public AdBookCoverManager initAd() {
        init();
        return this;
    }

    public AdBookCoverManager setBookCoverConfigure(AdBookCoverListener adListener) {
        mBookCoverListener = adListener;
        //渠道1为广点通
        if(mAdChannels==1){
            nativeAD = new NativeAD(context, GDT_APP_ID, GDT_NATIVE_AD_ID, this);
            // This requests one ad; the result arrives in `onADLoaded`, `onNoAD` or `onADError`.
            nativeAD.loadAD(1);
        }else {
            if (mBookCoverAdList.size() > 1) {
                // More than one entry lets `produceAd` pick; a single entry uses 0. An empty list
                // fails and returns without setting `mBookCoverAd`.
                index = produceAd(mBookCoverAdList);
            } else if (mBookCoverAdList.size() == 1) {
                index = 0;
            } else {
                mBookCoverListener.onAdFailed("没有获取到广告相关数据");
                return this;
            }
            mBookCoverAd = mBookCoverAdList.get(index);
            // For the list channel, the ad is delivered synchronously, inside this call.
            mBookCoverListener.onAdDisplay(mBookCoverAd);
        }

        return this;
    }

    public void onClick(View view) {
        if(mAdChannels==1){
            // On channel 1 this uses `adItem` from `onADLoaded`, so it works only after a GDT ad
            // has arrived.
            adItem.onClicked(view);
        }else {
            //类型13为Web广告，其余为下载应用
            if (mBookCoverAd.getAdType() == 13)
                enterAd(mBookCoverAd.getDownloadUrl());
            else
                downloadApp(mBookCoverAd.getAdAppName(), mBookCoverAd.getDownloadUrl());
            //上报点击
            report(1, mBookCoverAd.getAdId());
        }
    }

    /**
     * `adId` is used only for the report on the list channel. On GDT, exposure is recorded against
     * the passed view instead.
     */
    public void onShow(int adId, View view) {
        if(mAdChannels!=1){
            //上报展示
            report(2, adId);
        }else {
            adItem.onExposured(view);
        }

    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list.size() > 0) {
            adItem = list.get(0);
            // The GDT ad is wrapped in an AdInfoBean carrying only the icon URL as the image and
            // the title as the brief, so the listener receives the same type on both channels.
            mBookCoverAd=new AdInfoBean();
            mBookCoverAd.setAdImgPath(adItem.getIconUrl());
            mBookCoverAd.setAdBrief(adItem.getTitle());

            mBookCoverListener.onAdDisplay(mBookCoverAd);
        } else {
            mBookCoverListener.onAdFailed("没有获取到广告相关数据");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // A GDT "no ad" or error gives the same message as an empty local list.
        mBookCoverListener.onAdFailed("没有获取到广告相关数据");
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        mBookCoverListener.onAdFailed("没有获取到广告相关数据");
    }
}
