// Replaces the in-house com.core.sdk framework: phone identifiers.
package com.core.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    /** The device id, or null when the permission or the telephony service is missing. */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Throwable e) {
            return null;
        }
    }
}
