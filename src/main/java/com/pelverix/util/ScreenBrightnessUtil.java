/*
 * Reads the system's automatic screen-brightness mode through Settings.System and can switch it
 * off. isAutoMode and stopAutoMode only delegate to the other two methods.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The system's automatic screen brightness.
 */
public class ScreenBrightnessUtil {

    private ScreenBrightnessUtil() {
    }

    public static boolean isAutoBrightness(ContentResolver resolver) {
        try {
            // When no mode is stored, getInt throws, and the catch below reports this as not
            // automatic.
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static boolean isAutoMode(ContentResolver resolver) {
        return isAutoBrightness(resolver);
    }

    /**
     * Turns automatic brightness off (needs the permission to write system settings; without it
     * nothing changes).
     */
    public static void disableAutoBrightness(Activity activity) {
        try {
            // Without the permission the write throws. The exception is printed and swallowed, so
            // the caller gets no signal either way.
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAutoMode(Activity activity) {
        disableAutoBrightness(activity);
    }
}
