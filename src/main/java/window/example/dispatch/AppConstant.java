/*
 * Holds shared keys for the preference store and for Intent extras, two marker strings, six int
 * codes numbered 1 to 6, and two mutable static strings with getters and setters.
 */
package window.example.dispatch;

/**
 * 常量类
 */

public class AppConstant {
    /**
     * countSet is a key in the default preference file; titleSet is a preference file name with
     * titleText as the key inside it, and titleText is also the Intent extra key for the dialog
     * text.
     */
    public static final String countSet = "CountSet";
    public static final String titleSet = "TitleSet";
    public static final String titleText = "TitleText";
    /**
     * UM_KEY and UM_CHANNEL stay null until their setters run, and the last value set is what
     * every reader sees.
     */
    public static String UM_KEY;//友盟应用key
    public static String UM_CHANNEL;//应用渠道
    public static final String DOWNLOAD = "download";
    public static final String UNDOWNLOAD = "undownload";
    public static final int VIVO = 1;
    public static final int OPPO = 2;
    public static final int XIAOMI = 3;
    public static final int HUAWEI = 4;
    public static final int SAMSUNG = 5;
    public static final int GOOGLE = 6;

    public static String getUmKey() {
        return UM_KEY;
    }

    public static void setUmKey(String umKey) {
        UM_KEY = umKey;
    }

    public static String getUmChannel() {
        return UM_CHANNEL;
    }

    public static void setUmChannel(String umChannel) {
        UM_CHANNEL = umChannel;
    }

}
