/*
 * Shows a full-screen splash ad from the server catalogue, falling back to a NativeAD ad when the
 * catalogue has no splash entry or the request fails. Callers configure it through the chained
 * setters, then call initAd(). setSpreadConfigure must come before the response arrives so the
 * base listener is set. On a successful load the image becomes the layout background, a display is
 * reported, and a sleeping thread fires onAdClose after mSpreadTime milliseconds unless the skip
 * view interrupts it. Clicks either open a web page or start an app download, and each click is
 * reported.
 */
package zsjh.advertising.system.manager;

import android.content.Context;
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

import zsjh.advertising.system.R;
import zsjh.advertising.system.activity.WebAdActivity;
import zsjh.advertising.system.interfaces.AdSpreadListener;
import zsjh.advertising.system.model.AdInfoBean;

public class AdSpreadManager extends AdManager implements NativeAD.NativeAdListener {
    private final String TAG = "AdSpreadManager";
    /**
     * Process-wide single instance; the context passed on the first getInstance call is the one
     * kept.
     */
    private static AdSpreadManager mInstance;
    private Context context;
    private int index = 0;

    private int mSpreadTime = 0;
    private RelativeLayout mAdLayout;
    private RelativeLayout mSkipLayout;
    /**
     * Hides the inherited static field of the same name, so inside this class mSpreadListener
     * means the caller's AdSpreadListener, while setSpreadListener() changes the base one.
     */
    private AdSpreadListener mSpreadListener;
    private AdInfoBean mSpreadAd;
    /**
     * The countdown thread for the current display; interrupting it during sleep skips the posted
     * onAdClose.
     */
    private Thread mTime;

    // AD for GDT
    private View mGDTView;
    private ImageView mGDTImg;
    private ImageView mGDTLogo;
    private TextView mGDTTitle;
    private TextView mGDTInto;

    private NativeADDataRef adItem;
    private NativeAD nativeAD;

    private AdSpreadManager(Context mContext) {
        super(mContext);
        this.context = mContext;
    }

    public static AdSpreadManager getInstance(Context mContext) {
        if (mInstance == null)
            mInstance = new AdSpreadManager(mContext);

        return mInstance;
    }

    public AdSpreadManager initAd() {
        init();
        return this;
    }

    /**
     * Read when the countdown thread starts, not when it is set, so a later call still affects the
     * next display.
     */
    public AdSpreadManager setSpreadTime(int spreadTime) {
        mSpreadTime = spreadTime;
        return this;
    }

    public AdSpreadManager setSpreadConfigure(AdSpreadListener adListener, RelativeLayout adlayout, RelativeLayout skipView) {
        mSpreadListener = adListener;
        mAdLayout = adlayout;
        mSkipLayout = skipView;

        // With no duration set, the splash stays for 4000 ms.
        if (mSpreadTime == 0)
            mSpreadTime = 4000;

        setSpreadListener(new OnSpreadListener() {
            @Override
            public void onRequestSuccess() {
                // With two or more ads, produceAd picks one by weight; with none, control goes
                // straight to the NativeAD fallback.
                if (mSpreadAdList.size() > 1) {
                    index = produceAd(mSpreadAdList);
                } else if (mSpreadAdList.size() == 1) {
                    index = 0;
                } else {
                    loadGDT();
                    return;
                }

                mSpreadAd = mSpreadAdList.get(index);
                // Only when Glide finishes loading does the ad count as shown; a failed image load
                // triggers none of the display callbacks below.
                Glide.with(context.getApplicationContext()).load(mSpreadAd.getAdImgPath()).fitCenter().into(new ViewTarget<View, GlideDrawable>(mAdLayout) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        view.setBackground(resource.getCurrent());
                        view.setBackground(resource);

                        // Clears the base listener so a later init() response posts nothing to
                        // this screen again.
                        setSpreadListener(null);
                        report(2, mSpreadAd.getAdId());
                        mSpreadListener.onAdDisplay();
                        if (mSkipLayout != null) mSkipLayout.setVisibility(View.VISIBLE);
                        mTime = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(mSpreadTime);
                                    // Posting to the layout moves onAdClose onto the UI thread
                                    // after the sleep on the background thread.
                                    mAdLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSpreadListener.onAdClose();
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mTime.start();
                    }
                });

                if (mSkipLayout != null) {
                    mSkipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Interrupting the sleeping thread makes it exit through the catch, so
                            // onAdClose fires once here and not again from the timer.
                            if (mTime != null) mTime.interrupt();
                            mSpreadListener.onAdClose();
                        }
                    });
                }

                mAdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 10 entries are web ads whose DownloadUrl is opened as a page and
                        // the countdown is stopped. Other types download the app while the
                        // countdown keeps running.
                        if (mSpreadAd.getAdType() == 10) {
                            WebAdActivity.startActivity(context, mSpreadListener, mSpreadAd.getDownloadUrl());
                            if (mTime != null) mTime.interrupt();
                        } else {
                            downloadApp(mSpreadAd.getAdAppName(), mSpreadAd.getDownloadUrl());
                        }

                        // Every click, web or download, is reported with event type 1 before the
                        // caller is told.
                        report(1, mSpreadAd.getAdId());
                        mSpreadListener.onAdClick();
                    }
                });
            }

            @Override
            public void onRequestFail() {
                loadGDT();
            }
        });

        return this;
    }

    /**
     * The layout is inflated without attaching it, so nothing shows until onADLoaded adds it to
     * the ad layout.
     */
    private void loadGDT() {
        mGDTView = LayoutInflater.from(context).inflate(R.layout.gdt_item_spread, mAdLayout, false);
        mGDTImg = (ImageView) mGDTView.findViewById(R.id.gdt_spread_img);
        mGDTLogo = (ImageView) mGDTView.findViewById(R.id.gdt_spread_logo);
        mGDTTitle = (TextView) mGDTView.findViewById(R.id.gdt_spread_title);
        mGDTInto = (TextView) mGDTView.findViewById(R.id.gdt_spread_intro);

        // An app id of eight characters or fewer is treated as absent, and the caller gets
        // onAdFailed instead of a request.
        if (GDT_APP_ID != null && GDT_APP_ID.length() > 8) {
            nativeAD = new NativeAD(context, GDT_APP_ID, GDT_NATIVE_AD_ID, this);
            // Requests one ad; the result arrives in onADLoaded, or in onNoAD or onADError.
            nativeAD.loadAD(1);
        } else {
            if (mSpreadListener != null) {
                mSpreadListener.onAdFailed("GDT Error");
            }
        }
    }

    /**
     * Uses only the first returned ad. It attaches the view, records the exposure, and runs the
     * same display, countdown and skip sequence as a catalogue ad, but without a report() call.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        if (list.size() > 0) {
            adItem = list.get(0);
            mAdLayout.addView(mGDTView);
            adItem.onExposured(mGDTView);

            Glide.with(context.getApplicationContext()).load(adItem.getImgUrl()).fitCenter().into(new ViewTarget<View, GlideDrawable>(mGDTImg) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    view.setBackground(resource.getCurrent());
                    view.setBackground(resource);

                    // Clears the base listener, as in the catalogue path, so a pending init()
                    // result cannot start a second display.
                    setSpreadListener(null);
                    mSpreadListener.onAdDisplay();
                    if (mSkipLayout != null) mSkipLayout.setVisibility(View.VISIBLE);
                    mTime = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(mSpreadTime);
                                mAdLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSpreadListener.onAdClose();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mTime.start();
                }
            });

            Glide.with(context.getApplicationContext()).load(adItem.getIconUrl()).fitCenter().into(mGDTLogo);
            mGDTTitle.setText(adItem.getTitle());
            mGDTInto.setText(adItem.getDesc());
            mGDTView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is passed to the NativeAD item itself, with no report() or
                    // onAdClick to the caller here.
                    adItem.onClicked(mGDTView);
                }
            });

            if (mSkipLayout != null) {
                mSkipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mTime != null) mTime.interrupt();
                        mSpreadListener.onAdClose();
                    }
                });
            }
        } else {
            if (mSpreadListener != null) {
                mSpreadListener.onAdFailed("GDT Error");
            }
        }
    }

    /**
     * Both onNoAD and onADError end the splash with onAdFailed; onADStatusChanged ignores status
     * updates.
     */
    @Override
    public void onNoAD(AdError adError) {
        if (mSpreadListener != null) {
            mSpreadListener.onAdFailed("GDT Error");
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        if (mSpreadListener != null) {
            mSpreadListener.onAdFailed("GDT Error");
        }
    }
}
