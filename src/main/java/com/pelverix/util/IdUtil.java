package com.pelverix.util;

import com.pelverix.base.SupperApplication;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Ids of this install: new device and client ids, checks of the hardware ids read from the system,
 * and the distribution channel.
 */
public class IdUtil {

    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    private static final Pattern IMEI = Pattern.compile("[0-9A-Fa-f]{14,16}");

    private IdUtil() {
    }

    /**
     * A new random device id (32 hex digits).
     */
    public static String newDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A new random client id (32 hex digits).
     */
    public static String newClientId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * A MAC address that identifies a device: well formed, not all zeros and not the
     * 02:00:00:00:00:00 that newer systems return to apps.
     */
    public static boolean isValidMac(String mac) {
        if (isEmpty(mac) || !MAC.matcher(mac.trim()).matches()) {
            return false;
        }
        String hex = mac.trim().replace(":", "").replace("-", "");
        return !hex.matches("0+") && !"020000000000".equals(hex);
    }

    /**
     * An IMEI/MEID of 14 to 16 digits that is not all one digit.
     */
    public static boolean isValidImei(String imei) {
        if (isEmpty(imei) || !IMEI.matcher(imei.trim()).matches()) {
            return false;
        }
        String s = imei.trim();
        return !s.matches("(.)\\1*");
    }

    /**
     * The distribution channel this build was made for.
     */
    public static String getChannel() {
        return SupperApplication.getChannel();
    }
}
