package window.example.dispatch.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import window.example.dispatch.AppConstant;

/**
 * Stand-in for the Umeng analytics calls of the notice dialog (events and page timing) and for
 * Umeng's channel reader. It sends nothing anywhere: events are counted and logged.
 */
public class UmUtils {
    private static final String TAG = "UmUtils";
    /** The manifest meta-data that holds the app's channel, as Umeng reads it. */
    public static final String CHANNEL_META = "UMENG_CHANNEL";
    /** The channel when neither AppConstant.UM_CHANNEL nor the meta-data names one. */
    public static final String DEFAULT_CHANNEL = "official";

    private final Context context;
    private int goToMarketCount;
    private int unGoToMarketCount;
    private boolean resumed;

    public UmUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The app's channel: AppConstant.UM_CHANNEL when set, else the UMENG_CHANNEL meta-data of the
     * manifest's application, else DEFAULT_CHANNEL.
     */
    public static String getChannel(Context context) {
        if (AppConstant.getUmChannel() != null && !AppConstant.getUmChannel().isEmpty()) {
            return AppConstant.getUmChannel();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(CHANNEL_META) != null) {
                String channel = String.valueOf(meta.get(CHANNEL_META)).trim();
                if (!channel.isEmpty()) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        return DEFAULT_CHANNEL;
    }

    public String getChannel() {
        return getChannel(context);
    }

    /** The user chose to go to the market from the notice. */
    public void sureGoToMarket() {
        goToMarketCount++;
        onEvent(AppConstant.DOWNLOAD);
    }

    /** The user dismissed the notice. */
    public void unGoToMarket() {
        unGoToMarketCount++;
        onEvent(AppConstant.UNDOWNLOAD);
    }

    public void umResume() {
        resumed = true;
        Log.d(TAG, "page resume, channel " + getChannel());
    }

    public void umPause() {
        resumed = false;
        Log.d(TAG, "page pause");
    }

    public int getGoToMarketCount() {
        return goToMarketCount;
    }

    public int getUnGoToMarketCount() {
        return unGoToMarketCount;
    }

    public boolean isResumed() {
        return resumed;
    }

    private void onEvent(String event) {
        Log.i(TAG, "event " + event + " (channel " + getChannel() + ", key " + AppConstant.getUmKey() + ")");
    }
}
