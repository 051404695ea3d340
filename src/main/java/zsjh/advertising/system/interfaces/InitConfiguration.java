/*
 * Configures the ad system as a singleton built on AdManager. Each setter writes an inherited
 * field (package name, app icon, channel, GDT app ID, GDT native ad ID) and returns the same
 * instance, so calls can be chained. `initAdData` runs the inherited `init()`.
 */
package zsjh.advertising.system.interfaces;

import android.content.Context;

import zsjh.advertising.system.manager.AdManager;

public class InitConfiguration extends AdManager {

    private final String TAG = "InitConfiguration";
    /**
     * This is created on the first `getInstance` call and reused afterwards.
     */
    private static InitConfiguration instance;
    private Context context;

    private InitConfiguration(Context context){
        super(context);
        this.context=context;
    }
    public static InitConfiguration getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, and only the first call's context
            // is ever used.
            instance=new InitConfiguration(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * 设置包名。
     * @param packName 包名
     */
    public InitConfiguration setPackageName(String packName){
        packageName=packName;
        return this;
    }
    /**
     * 设置应用程序Logo资源图标ID。
     * @param appLogo 程序Logo
     */
    public InitConfiguration setAppIcon(int appLogo) {
        appIcon=appLogo;
        return this;
    }
    /**
     * 初始化广告数据服务
     */
    public InitConfiguration initAdData(){
        init();
        return this;
    }
    /**
     * 设置广告渠道，渠道选项参看AdManager
     * @param channels 广告渠道
     */
    public InitConfiguration initAdChannels(int channels){
        // Channel value 1 sends the manager classes down their GDT branch; any other value makes
        // them use the inherited ad lists.
        mAdChannels=channels;
        return this;
    }
    /**
     * 设置腾讯广点通SDK的AppID，用以支持腾讯广点通渠道。
     *
     * @param appId 广点通AppID
     */
    public InitConfiguration setGdtAppID(String appId){
        GDT_APP_ID=appId;
        return this;
    }
    /**
     * 设置腾讯广点通原生广告ID，用以支持腾讯广点通渠道。
     *
     * @param nativeAdId 原生广告ID
     */
    public InitConfiguration setGdtNativeAdID(String nativeAdId){
        GDT_NATIVE_AD_ID=nativeAdId;
        return this;
    }
}
