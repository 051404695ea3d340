package com.pelverix.util;

import android.content.Context;

/**
 * The colours of the current skin (see {@link ChannelManager}): theme, bars, titles, text, backgrounds.
 */
public class ThemeUtil {

    private static final int NIGHT_BAR = 0xFF1C232C;
    private static final int NIGHT_BACKGROUND = 0xFF101418;
    private static final int NIGHT_TEXT = 0xFF6C7784;

    private ThemeUtil() {
    }

    private static boolean isNight() {
        return ChannelManager.getInstance().isNight();
    }

    private static String daySkin() {
        return ChannelManager.getInstance().getDaySkin();
    }

    /**
     * 0 for the default skin; 1 grain, 2 wb, 3 orange.
     */
    public static int getThemeType() {
        String skin = daySkin();
        if ("grain".equals(skin)) {
            return 1;
        }
        if ("wb".equals(skin)) {
            return 2;
        }
        if ("orange".equals(skin)) {
            return 3;
        }
        return 0;
    }

    /**
     * The main colour of the day skin (also used in night mode where a colour must stand out).
     */
    public static int getThemeColor() {
        switch (getThemeType()) {
            case 1:
                return 0xFF8B6B4A;
            case 2:
                return 0xFFE6162D;
            case 3:
                return 0xFFFF8C00;
            default:
                return 0xFFFF6A3D;
        }
    }

    public static int getPrimaryColor() {
        return isNight() ? NIGHT_BAR : getThemeColor();
    }

    public static int getBarColor() {
        return getPrimaryColor();
    }

    public static int getMainColor() {
        return getPrimaryColor();
    }

    public static int getBarBgColor() {
        return getPrimaryColor();
    }

    public static int getTitleBarColor() {
        return getPrimaryColor();
    }

    /**
     * The colour of text and icons on a bar of {@link #getPrimaryColor()}.
     */
    public static int getTitleColor() {
        return isNight() ? NIGHT_TEXT : 0xFFFFFFFF;
    }

    public static int getTitleTextColor() {
        return getTitleColor();
    }

    public static int getBarTextColor() {
        return getTitleColor();
    }

    public static int getTextColor() {
        return getTitleColor();
    }

    public static int getIconTint() {
        return getTitleColor();
    }

    public static int getBackgroundColor() {
        if (isNight()) {
            return NIGHT_BACKGROUND;
        }
        return getThemeType() == 1 ? 0xFFF6EFE3 : 0xFFFFFFFF;
    }

    public static int getStrokeColor() {
        return isNight() ? 0xFF2A323C : 0xFFE5E5E5;
    }

    /**
     * 1 when the skin draws its own list dividers (grain), else 0.
     */
    public static int getDividerType() {
        return getThemeType() == 1 ? 1 : 0;
    }

    /**
     * The text colours of dialog buttons: {main, secondary}.
     */
    public static int[] getButtonColors(Context context) {
        return new int[]{isNight() ? NIGHT_TEXT : getThemeColor(), isNight() ? NIGHT_TEXT : 0xFF999999};
    }

    /**
     * The tints of the main tab icons: {selected, normal}; {0, 0} keeps the icons' own colours (default skin).
     */
    public static int[] getTabIconColors(Context context) {
        if (getThemeType() == 0) {
            return new int[]{0, 0};
        }
        return new int[]{getThemeColor(), 0xFF999999};
    }
}
