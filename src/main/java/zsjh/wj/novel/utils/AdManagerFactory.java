/*
 * Returns the ad SDK's global TTAdManager; the context argument is not used, so every caller gets
 * the same manager.
 */
package zsjh.wj.novel.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The banner ad SDK's manager.
 */
public class AdManagerFactory {

    public static TTAdManager getAdManager(Context context) {
        return TTAdSdk.getAdManager();
    }
}
