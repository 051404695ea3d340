/*
 * Fetches remote parameters asynchronously, decrypts them and stores switches in static fields
 * shared by all instances, plus ad settings saved through SharedPreUtils. The switch methods give
 * server values only after initRequest's response has arrived; until then splash and alert are
 * empty and the arrays null. The ad getters read back through SharedPreUtils rather than the
 * static fields.
 */
package zsjh.wj.novel.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import zsjh.advertising.system.utils.NetUtils;
import com.pelverix.net.ServerHost;

/**
 * 在线参数
 */

public class OnlineParameterRequest {

    /**
     * Static, so every instance shares these; the constructor resets returnData but none of the
     * others.
     */
    private static String returnData;
    private static String leadingIn;
    private static String splash = "";
    private static String alert = "";
    private static String alertSet = "";
    private static String tabOpemSet = "";

    /**
     * Pipe-separated lists from the server; null until a response has been parsed.
     */
    private static String[] alertText;
    private static String[] alertList;
    private static String[] tabOpenList;
    private SharedPreUtils spUtils;

    public OnlineParameterRequest() {
        returnData = null;
        spUtils = SharedPreUtils.getInstance();
    }

    /**
     * 加载在线参数(没返回东西)
     */
    public void initRequest() {
        NetUtils netUtils = NetUtils.getInstance();
        // The request runs asynchronously; failures are ignored and leave the previous values in
        // place.
        netUtils.doGet(ServerHost.url("/zsjh/params/zsjh.wj.novel"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is decrypted before parsing; any exception, including a missing
                    // "data" object, is printed and stops the remaining assignments.
                    String result = EncryptionAES.Decrypt(response.body().string());
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    leadingIn = data.optString("导量设置").trim();
                    splash = data.optString("开屏设置").trim();
                    alert = data.optString("弹窗开").trim();
                    alertSet = data.optString("开启弹窗渠道").trim();
                    // split takes a regex, so the pipe is escaped; an empty string splits into one
                    // empty element.
                    alertText = alert.split("\\|");
                    alertList = alertSet.split("\\|");
                    tabOpemSet = data.optString("辣眼睛Tab开").trim();
                    tabOpenList = tabOpemSet.split("\\|");
                    spUtils.putInt("AdType", data.optInt("广告设置"));
                    // The ad parameters arrive as a JSON string nested inside data and are parsed
                    // a second time.
                    JSONObject gdtSetting = new JSONObject(data.optString("广点通参数"));
                    spUtils.putString("GDT_APP_ID", gdtSetting.optString("appId"));
                    spUtils.putString("GDT_NATIVE_AD_ID", gdtSetting.optString("nativeId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开屏广告开关
     */
    public boolean SplashADSwitch() {
        // Any nonempty value other than "0" enables the splash ad, so "1" or "2" returns true.
        if (splash != null && !"".equals(splash)) {
            //splash 开屏广告 非0即开
            return !splash.equals("0");
        }
        return false;
    }

    /**
     * 弹窗告开关
     */
    public boolean AlertSwitch() {
        boolean noComment = false;
        // True only when alert is nonempty and the channel list contains the exact channel name
        // written below.
        if (alert != null && !"".equals(alert)) {
            for (int i = 0; i < alertList.length; i++) {
                if ("XiaoMiMarket".equals(alertList[i])) {
                    noComment = true;
                    return noComment;
                }
            }
        }
        return noComment;
    }

    /**
     * 弹窗内容
     */
    public String setAlert() {
        // Returns null rather than an empty string when no alert text is set.
        if (!"".equals(alert)) {
            return alert;
        }
        return null;
    }

    /**
     * 是否弹窗
     */
    public boolean isEvaluateAlert() {
        // Requires exactly three pipe-separated parts, as in "text|a|b"; any other count means no
        // alert.
        if (!"".equals(alert) && alertText.length == 3) {
            return true;
        }
        return false;

    }

    /**
     * Call only after isEvaluateAlert returns true, which guarantees the split array exists.
     */
    public String getAlertText() {
        return alertText[0];
    }


    /**
     * 广告配置
     */
    public int getAdType() {
        int adType = spUtils.getInt("AdType", 0);
        // Any stored value other than 1, including the default 0, yields 0.
        return adType == 1 ? 1 : 0;
    }

    /**
     * app_ID
     */
    public String getGdtAppId() {
        return spUtils.getString("GDT_APP_ID");
    }

    /**
     * nativeId
     */
    public String getGdtNativeAdId() {
        return spUtils.getString("GDT_NATIVE_AD_ID");
    }

    /**
     * 导量开关
     */
    public boolean LeadingInSwitch() {
        // Same rule as the splash switch: nonempty and not "0" means on.
        if (leadingIn != null && !"".equals(leadingIn)) {
            //leading_in 导流控制 0默认关
            return !leadingIn.equals("0");
        }
        return false;
    }

    /**
     * 辣眼睛Tab开关
     */
    public boolean isOpenTabSwitch() {
        boolean noOpen = false;
        if (tabOpenList != null && !"".equals(tabOpenList)) {
            // As in AlertSwitch, true only when the list holds the channel name written below;
            // before a response the list is null and this returns false.
            for (int i = 0; i < tabOpenList.length; i++) {
                if ("XiaoMiMarket".equals(tabOpenList[i])) {
                    noOpen = true;
                    return noOpen;
                }
            }
        }
        return noOpen;
    }
}
