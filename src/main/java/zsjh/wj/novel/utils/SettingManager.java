package zsjh.wj.novel.utils;

/**
 * The reader's ad settings, from the online parameters that OnlineParameterRequest stores
 * ("AdType", "GDT_APP_ID", "GDT_NATIVE_AD_ID"). AdType 0 (the default) turns the reader ads off;
 * otherwise it is the ad mode: 1 banner SDK, 2 self-served, other values the native SDK.
 */
public class SettingManager {
    private static SettingManager instance;

    private SettingManager() {
    }

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private int adType() {
        return SpUtils.getInstance().getInt("AdType", 0);
    }

    public boolean isBottomAdEnabled() {
        return adType() != 0;
    }

    public boolean isCenterAdEnabled() {
        return adType() != 0;
    }

    public int getBottomAdMode() {
        return adType();
    }

    public int getCenterAdMode() {
        return adType();
    }

    public String getAdAppId() {
        return SpUtils.getInstance().getString("GDT_APP_ID");
    }

    public String getBottomPosId() {
        return SpUtils.getInstance().getString("GDT_NATIVE_AD_ID");
    }

    public String getCenterPosId() {
        return SpUtils.getInstance().getString("GDT_NATIVE_AD_ID");
    }
}
