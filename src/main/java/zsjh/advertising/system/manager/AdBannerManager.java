/*
 * Fills a banner container with one ad, taken either from GDT native ads or from the inherited
 * `mBannerAdList`. `setBannerConfigure` stores the listener and container, then branches on
 * `mAdChannels`. For channel 1 it inflates a GDT banner view and requests one ad; the result
 * arrives later through the NativeAdListener callbacks in this class. For any other channel it
 * picks one list entry, loads its image as the container background with Glide, and wires clicks
 * on the container. The listener hears `onAdDisplay`, `onAdClick` or `onAdFailed`. `initAd` runs
 * the inherited `init()` and returns this for chaining.
 */
package zsjh.advertising.system.manager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

import zsjh.advertising.system.interfaces.AdBannerListener;
import zsjh.advertising.system.model.AdInfoBean;

public class AdBannerManager extends AdManager implements NativeAD.NativeAdListener {
    private final String TAG = "AdBannerManager";

    private Context context;
    private AdBannerListener mBannerListener;   //广告条代理回调接口引用
    private AdInfoBean mBannerAd;    //广告条数据实体
    /**
     * This is the position in `mBannerAdList` of the ad picked by the last configure call.
     */
    private int index = 0;    //广告条序号
    private RelativeLayout mBannerLayout;//广告条布局容器
    private TextView mGDTTitle;//广告标题
    private TextView mGDTInto;//广告简介
    private ImageView mGDTLogo;//logo
    private View mGDTView;//可点击区域
    private NativeAD nativeAD;//广点通广告
    private NativeADDataRef adItem;//广点通广告


    public AdBannerManager(Context context) {
        super(context);
        this.context = context;
    }


    public AdBannerManager initAd() {
        init();
        return this;
    }

    public AdBannerManager setBannerConfigure(AdBannerListener adBannerListener, RelativeLayout bannerLayout) {
        mBannerListener = adBannerListener;
        mBannerLayout = bannerLayout;
        if (mAdChannels == 1) {
            /* 广点通渠道的条幅广告额外需要布局界面和初始化各组件 */
            mGDTView = LayoutInflater.from(context).inflate(zsjh.advertising.system.R.layout.gdt_item_banner, mBannerLayout, false);
            mGDTLogo = (ImageView) mGDTView.findViewById(zsjh.advertising.system.R.id.gdt_banner_logo);
            mGDTTitle = (TextView) mGDTView.findViewById(zsjh.advertising.system.R.id.gdt_banner_title);
            mGDTInto = (TextView) mGDTView.findViewById(zsjh.advertising.system.R.id.gdt_banner_intro);
            // A null app ID, or one of 8 characters or fewer, fails at once through `onAdFailed`
            // and no GDT request is made.
            if (GDT_APP_ID != null && GDT_APP_ID.length() > 8) {
                nativeAD = new NativeAD(context, GDT_APP_ID, GDT_NATIVE_AD_ID, this);
                // This requests a single ad. The answer arrives asynchronously in `onADLoaded`,
                // `onNoAD` or `onADError`.
                nativeAD.loadAD(1);
            } else {
                mBannerListener.onAdFailed("GDT Error！");
            }
        } else {
            /* 以下为通用渠道的广告条实现 */
            if (mBannerAdList.size() > 1) {
                // With more than one entry, `produceAd` chooses the index; a single entry uses 0.
                // An empty list reports failure and returns before anything is bound.
                index = produceAd(mBannerAdList);
            } else if (mBannerAdList.size() == 1) {
                index = 0;
            } else {
                mBannerListener.onAdFailed("没有获取到Banner数据！");
                return this;
            }

            // The image callback and click listener both read `mBannerAd` when they run, so they
            // act on the ad picked by the most recent call.
            mBannerAd = mBannerAdList.get(index);
            Glide.with(context.getApplicationContext()).load(mBannerAd.getAdImgPath())
                    .fitCenter().into(new ViewTarget<View, GlideDrawable>(mBannerLayout) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Display is reported only after the image is ready. If the load never
                    // completes, neither the report nor `onAdDisplay` happens.
                    this.view.setBackground(resource.getCurrent());
                    //上报展示
                    report(2, mBannerAd.getAdId());
                    // Report code 2 marks a display. The listener gets null because the image is
                    // drawn on the caller's own container.
                    mBannerListener.onAdDisplay(null);
                }
            });
            // A click on the whole container opens type-11 ads as a web page and downloads any
            // other type, then sends report code 1 and calls `onAdClick`.
            mBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //类型11为Web广告，其余为下载应用
                    if (mBannerAd.getAdType() == 11)
                        enterAd(mBannerAd.getDownloadUrl());
                    else
                        downloadApp(mBannerAd.getAdAppName(), mBannerAd.getDownloadUrl());
                    //上报点击
                    report(1, mBannerAd.getAdId());
                    mBannerListener.onAdClick();
                }
            });
        }
        return this;
    }


    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // An empty result goes to `onAdFailed`, the same as `onNoAD`.
        if (list.size() > 0) {
            adItem = list.get(0);
            mBannerListener.onAdDisplay(mGDTView);
            // Exposure is recorded on the inflated view as soon as it has been handed to the
            // listener, before the icon has loaded.
            adItem.onExposured(mGDTView);//已经曝光的广告
            Glide.with(context).load(adItem.getIconUrl()).into(new ViewTarget<View, GlideDrawable>(mGDTLogo) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    this.view.setBackground(resource.getCurrent());

                    this.view.setBackground(resource);
                }
            });
            mGDTTitle.setText(adItem.getTitle());
            mGDTInto.setText(adItem.getDesc());
            Log.e("AdBannerManager", "33333");
            mGDTView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks go only to the GDT item. No report is sent and `onAdClick` is not
                    // called, unlike the list channel.
                    adItem.onClicked(mGDTView);
                }
            });
        } else {
            if (mBannerListener != null) {
                mBannerListener.onAdFailed("GDT Error");
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e("AdBannerManager", "1111");
        // Every GDT failure path gives the listener the same "GDT Error" message.
        if (mBannerListener != null) {
            mBannerListener.onAdFailed("GDT Error");
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        Log.e("AdBannerManager", "2222222");
        if (mBannerListener != null) {
            mBannerListener.onAdFailed("GDT Error");
        }
    }
}
