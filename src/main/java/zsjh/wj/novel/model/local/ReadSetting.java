/*
 * Exposes each reader option as a getter and setter pair over SpUtils, with one preference key per
 * option and a fixed default when the key is absent. No value is cached here: every call reads or
 * writes SpUtils.
 */
package zsjh.wj.novel.model.local;

import zsjh.wj.novel.utils.SpUtils;
import zsjh.wj.novel.widget.page.PageTheme;

/**
 * Reader preferences, kept in SpUtils.
 */
public class ReadSetting {
    private static final String NIGHT = "read_night_mode";
    private static final String IMMERSIVE = "read_immersive";
    private static final String THEME = "read_page_theme";
    private static final String AUTO_BRIGHT = "read_auto_brightness";
    private static final String BRIGHTNESS = "read_brightness";
    private static final String KEEP_ON = "read_keep_screen_on";
    private static final String VOLUME_KEY = "read_volume_key_turn";
    private static final String TEXT_SIZE = "read_text_size";
    /**
     * Holds no state of its own; the singleton only groups the accessors.
     */
    private static ReadSetting instance;

    private ReadSetting() {
    }

    public static synchronized ReadSetting getInstance() {
        if (instance == null) {
            instance = new ReadSetting();
        }
        return instance;
    }

    /**
     * Fetched on each call rather than stored.
     */
    private SpUtils sp() {
        return SpUtils.getInstance();
    }

    public boolean isNightMode() {
        return sp().getBoolean(NIGHT, false);
    }

    public void setNightMode(boolean night) {
        sp().putBoolean(NIGHT, night);
    }

    public boolean isImmersive() {
        return sp().getBoolean(IMMERSIVE, false);
    }

    public void setImmersive(boolean immersive) {
        sp().putBoolean(IMMERSIVE, immersive);
    }

    public PageTheme getPageTheme() {
        // The theme is stored as its enum ordinal; the default is 0, the first constant.
        int ordinal = sp().getInt(THEME, 0);
        PageTheme[] themes = PageTheme.values();
        // Out-of-range values fall back to WHITE; for example, a stored 9 with fewer than ten
        // themes returns WHITE. Reordering PageTheme changes which theme a stored ordinal means.
        return ordinal >= 0 && ordinal < themes.length ? themes[ordinal] : PageTheme.WHITE;
    }

    public void setPageTheme(PageTheme theme) {
        sp().putInt(THEME, theme.ordinal());
    }

    public boolean isAutoBrightness() {
        // Defaults to on, while every other switch here defaults to off.
        return sp().getBoolean(AUTO_BRIGHT, true);
    }

    public void setAutoBrightness(boolean auto) {
        sp().putBoolean(AUTO_BRIGHT, auto);
    }

    /** 0-255. */
    public int getBrightness() {
        // 125 when unset; setBrightness stores any int without clamping it to the range.
        return sp().getInt(BRIGHTNESS, 125);
    }

    public void setBrightness(int brightness) {
        sp().putInt(BRIGHTNESS, brightness);
    }

    public boolean isKeepScreenOn() {
        return sp().getBoolean(KEEP_ON, false);
    }

    public void setKeepScreenOn(boolean keepOn) {
        sp().putBoolean(KEEP_ON, keepOn);
    }

    public boolean isVolumeKeyPageTurn() {
        return sp().getBoolean(VOLUME_KEY, false);
    }

    public void setVolumeKeyPageTurn(boolean turn) {
        sp().putBoolean(VOLUME_KEY, turn);
    }

    /** Text size in sp. */
    public int getTextSize() {
        // 18 when unset; the setter does not check the value.
        return sp().getInt(TEXT_SIZE, 18);
    }

    public void setTextSize(int sizeSp) {
        sp().putInt(TEXT_SIZE, sizeSp);
    }
}
