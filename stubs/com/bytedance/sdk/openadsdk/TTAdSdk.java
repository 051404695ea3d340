// Stands in for Pangle's TTAdSdk: an ad manager that loads no ad and reports "no fill" (code 20001) through the real callback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public static final int NO_FILL_CODE = 20001;

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadBannerAd(AdSlot adSlot, final BannerAdListener listener) {
                    if (listener == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(NO_FILL_CODE, "没有广告（no fill）");
                        }
                    });
                }
            };
        }
    };

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
