// Replaces the in-house com.core.sdk framework: network state.
package com.core.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    public enum NetWorkType {
        none, wifi, mobile, other
    }

    private static NetworkInfo active(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True on a mobile (cellular) connection. */
    public static boolean isGPRS(Context context) {
        NetworkInfo ni = active(context);
        return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetWorkType getNetWorkType(Context context) {
        NetworkInfo ni = active(context);
        if (ni == null || !ni.isConnected()) {
            return NetWorkType.none;
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.wifi;
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetWorkType.mobile;
        }
        return NetWorkType.other;
    }

    public static String getLocalMacAddressFromWifi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
