// Stands in for GDT's NativeAD: loads no ad and reports "no fill" (code 5004) through the real listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    public static final int NO_FILL_CODE = 5004;

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, AdError error);
    }

    private final NativeAdListener listener;

    /**
     * The context, appId and posId are dropped, so no ad request is ever made, unlike GDT's
     * NativeAD.
     */
    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_FILL_CODE, "没有广告（no fill）"));
            }
        });
    }
}
